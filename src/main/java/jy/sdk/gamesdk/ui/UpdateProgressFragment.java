/*
 * Downloads the update package in ApkInfo, given under "apkInfo", and shows its progress; on
 * success it starts installation and closes, and on failure it shows the error and closes.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.InstallUtil;
import jy.sdk.gamesdk.update.UpdateManager;

/**
 *	下载更新包并显示进度，完成后调起安装
 */
public class UpdateProgressFragment extends BaseDialogFragment {

	private ProgressBar pb_update;
	private TextView tv_update_progress;

	@Override
	public String getLayoutName() {
		return "jy_update_progress";
	}

	@Override
	public void initView(View view) {
		pb_update = view.findViewById(ResUtils.getInstance().getIdResByName("pb_update"));
		tv_update_progress = view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_progress"));
		// Must be an ApkInfo stored under "apkInfo"; a missing argument makes the calls below
		// fail.
		final ApkInfo info = (ApkInfo) getArguments().getSerializable("apkInfo");
		// 下载回调在主线程
		UpdateManager.download(mActivity, info, new UpdateManager.DownloadListener() {
			@Override
			public void onProgress(int percent) {
				// Percent goes straight to the bar, so the layout's bar maximum sets the scale,
				// e.g. 100.
				pb_update.setProgress(percent);
				tv_update_progress.setText("正在下载 " + percent + "%");
			}

			@Override
			public void onFinish(File file) {
				FLogger.i(TAG, "下载完成:" + file);
				// Installation starts before the dialog closes; both outcomes close with -1, so a
				// dismiss listener cannot tell them apart.
				InstallUtil.callInstall(mActivity, info);
				dismiss();
			}

			@Override
			public void onFail(String msg) {
				FLogger.e(TAG, "下载失败:" + msg);
				UIUtil.toastShortOnMain(mActivity, "下载失败:" + msg);
				dismiss();
			}
		});
	}

}
