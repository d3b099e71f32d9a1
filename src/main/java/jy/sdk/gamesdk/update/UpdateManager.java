/*
 * Locates, checks and downloads APK files, and shows the update prompt. An instance only carries
 * the Activity and ApkInfo that showUpdateDialogFragment needs; the static helpers work from an
 * ApkInfo alone. apkFile is the one mapping from an ApkInfo to its path, and both checkLocalFile
 * and download use it. download renames its temporary file onto that name only after the copy ends
 * without error. checkLocalInstalledApp asks the PackageManager whether a package is present.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.ui.UpdateTipsFragment;

/**
 * 版本更新: 提示、下载、本地文件与已安装应用检查
 */
public class UpdateManager {
    private static final String TAG = "jy_sdk";

    private Activity activity;
    private ApkInfo apkInfo;

    public UpdateManager(Activity activity, ApkInfo apkInfo) {
        this.activity = activity;
        this.apkInfo = apkInfo;
    }

    public void showUpdateDialogFragment() {
        UpdateTipsFragment fragment = new UpdateTipsFragment();
        Bundle args = new Bundle();
        // Stored under the key "apkInfo" so the fragment can read the URL and name back; the tests
        // read the same key.
        args.putSerializable("apkInfo", apkInfo);
        fragment.setArguments(args);
        // Not cancelable, so the back key and outside taps do not dismiss the prompt.
        fragment.setCancelable(false);
        fragment.show(activity.getFragmentManager(), "UpdateManager");
    }

    /**
     * 下载完成的安装包: <外部私有目录或私有目录>/<appName>.apk
     */
    public static File apkFile(Context context, ApkInfo apkInfo) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, apkInfo.appName + ".apk");
    }

    /**
     * 本地还没有下载完成的安装包时返回true, 需先下载(UpdateTipsFragment据此打开下载界面, 否则直接安装)
     */
    public static boolean checkLocalFile(Activity activity, ApkInfo apkInfo) {
        boolean need = !apkFile(activity, apkInfo).exists();
        FLogger.d(TAG, "apk " + apkInfo.appName + " need download:" + need);
        return need;
    }

    public static boolean checkLocalInstalledApp(Activity activity, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Receives the result of download. Each call is posted through UIUtil.runUI. onProgress gets
     * whole percents and fires only when the value changes; a download ends in onFinish or onFail.
     */
    public interface DownloadListener {
        void onProgress(int percent);

        void onFinish(File file);

        void onFail(String msg);
    }

    /**
     * 后台下载到.tmp, 完成后改名为<appName>.apk; 回调在主线程
     */
    public static void download(final Activity activity, final ApkInfo apkInfo, final DownloadListener l) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final File file = apkFile(activity, apkInfo);
                File tmp = new File(file.getPath() + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(apkInfo.url).openConnection();
                    // Connect and each read may wait up to 15 seconds; a timeout throws and ends
                    // in onFail.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("httpCode " + code);
                    }
                    // getContentLength is -1 when the server sends no length. total is then not
                    // positive, so no progress is reported and the completeness check below is
                    // skipped.
                    long total = conn.getContentLength();
                    long done = 0;
                    int last = -1;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // Reports only when the whole percent changes. Example: total 49152
                            // and a first read of 8192 give 8192*100/49152 = 16, so
                            // onProgress(16); the read that brings done to total gives 100.
                            // Computing in long keeps done*100 from overflowing on large files.
                            if (total > 0 && (int) (done * 100 / total) != last) {
                                last = (int) (done * 100 / total);
                                // Copied into a final local because the Runnable runs later, after
                                // last has moved on.
                                final int percent = last;
                                UIUtil.runUI(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        l.onProgress(percent);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // Without this check, a stream that ends early would leave a short file
                    // renamed as a finished APK.
                    if (total > 0 && done != total) {
                        throw new IOException("incomplete " + done + "/" + total);
                    }
                    // The rename happens only after a full copy, so the .apk name exists only for
                    // completed downloads; checkLocalFile relies on this.
                    if (!tmp.renameTo(file)) {
                        throw new IOException("rename failed " + file);
                    }
                    FLogger.i(TAG, "download finish " + file);
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            l.onFinish(file);
                        }
                    });
                } catch (final Exception e) {
                    FLogger.Ex(TAG, e);
                    // Removes the partial file so that a retry starts from empty.
                    tmp.delete();
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            // e.toString() gives the class name and message, for example
                            // "java.io.IOException: httpCode 404".
                            l.onFail(e.toString());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
