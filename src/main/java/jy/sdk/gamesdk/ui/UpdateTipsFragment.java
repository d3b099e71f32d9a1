/*
 * Shows an update prompt for the ApkInfo passed in the "apkInfo" argument, with its upTrip text as
 * the message. The update-now button checks the package with UpdateManager and then either opens a
 * download progress dialog or starts installation.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.InstallUtil;
import jy.sdk.gamesdk.update.UpdateManager;

/**
 *	提醒更新部分
 */
public class UpdateTipsFragment extends BaseDialogFragment {

	@Override
	public String getLayoutName() {
		return "jy_update_tips";
	}

	@Override
	public void initView(View view) {
		TextView tv_update_tip = view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_tip"));
		TextView tv_update_now = view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_now"));
		// The caller must supply a serialized ApkInfo under "apkInfo"; a missing argument leaves
		// info null and fails on the next line.
		final ApkInfo info = (ApkInfo) getArguments().getSerializable("apkInfo");
		tv_update_tip.setText(info.upTrip);
		tv_update_now.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// If checkLocalFile is true, the same ApkInfo goes to a non-cancelable
				// UpdateProgressFragment. Otherwise installation starts directly. Either way this dialog
				// closes.
				if (UpdateManager.checkLocalFile(mActivity, info)) {
					UpdateProgressFragment progressFragment=new UpdateProgressFragment();
					Bundle args = new Bundle();
					// The progress dialog gets the same ApkInfo under the same "apkInfo" key used
					// for this dialog.
					args.putSerializable("apkInfo", info);
					progressFragment.setArguments(args);
					progressFragment.setCancelable(false);
					progressFragment.show(getFragmentManager(), "UpdateTipsFragment");
					dismiss();
				} else {
					InstallUtil.callInstall(mActivity, info);
					dismiss();
				}
			}
		});
	}

}
