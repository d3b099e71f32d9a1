/*
 * Opens or installs a promoted app from inside an Activity. spreadAppByApkInfo reads the JSON and
 * launches the package through AppUtils when it is already installed; otherwise it passes the URL
 * to spreadAppOnlyUrl. That method names the APK after the MD5 of its URL and asks UpdateManager
 * whether the file is already on disk. If the file is there it installs at once; if not, it
 * downloads first and installs from onFinish, showing a toast on failure.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.utils.AppUtils;

/**
 * 推广应用: 已安装则打开, 否则下载安装; 由页面js调用(非主线程)
 */
public class Spread {
    private static final String TAG = "jy_sdk";
    private Activity activity;

    public Spread(Activity activity) {
        this.activity = activity;
    }

    public void spreadAppOnlyUrl(String url, String source, String action) {
        FLogger.i(TAG, source + " " + action + " url:" + url);
        final ApkInfo apkInfo = new ApkInfo();
        apkInfo.url = url;
        // Hashing the URL gives each download address a fixed file name, so a second call with the
        // same URL finds the earlier file and does not download again.
        apkInfo.appName = MD5Provider.md5string(url);
        // checkLocalFile returns true when the file is missing, so the negation means the APK is
        // already on disk.
        if (!UpdateManager.checkLocalFile(activity, apkInfo)) {
            InstallUtil.callInstall(activity, apkInfo);
            return;
        }
        UpdateManager.download(activity, apkInfo, new UpdateManager.DownloadListener() {
            @Override
            public void onProgress(int percent) {
                FLogger.d(TAG, "spread " + apkInfo.appName + " " + percent + "%");
            }

            @Override
            public void onFinish(File file) {
                // The File argument goes unused; install is called with the same apkInfo whose
                // appName named the downloaded file.
                InstallUtil.callInstall(activity, apkInfo);
            }

            @Override
            public void onFail(String msg) {
                FLogger.w(TAG, "spread download fail " + msg);
                UIUtil.toastShortOnMain(activity, "下载失败");
            }
        });
    }

    /**
     * @param json {"packageName":包名, "url":apk下载地址}
     */
    public void spreadAppByApkInfo(String json, String source, String action) {
        FLogger.i(TAG, source + " " + action + " apkInfo:" + json);
        try {
            JSONObject obj = new JSONObject(json);
            String pkg = obj.optString("packageName");
            // An empty packageName skips the installed check and goes straight to the URL path.
            if (!TextUtils.isEmpty(pkg) && UpdateManager.checkLocalInstalledApp(activity, pkg)) {
                AppUtils.launchApp(activity, pkg);
            } else {
                spreadAppOnlyUrl(obj.optString("url"), source, action);
            }
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }
    }
}
