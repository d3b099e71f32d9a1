/*
 * Opens the system package installer for an ApkInfo's downloaded file by sharing it through
 * JyFileProvider.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jy.sdk.common.utils.misc.FLogger;

/**
 * 调起系统安装已下载的apk
 */
public class InstallUtil {

    public static void callInstall(Activity activity, ApkInfo apkInfo) {
        File file = UpdateManager.apkFile(activity, apkInfo);
        FLogger.i("jy_sdk", "install " + file);
        // The authority is the package name plus ".jyfileprovider" and must match the provider's
        // registration; getUriForFile throws IllegalArgumentException when the file is outside the
        // app's files dirs.
        Uri uri = JyFileProvider.getUriForFile(activity, activity.getPackageName() + ".jyfileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
