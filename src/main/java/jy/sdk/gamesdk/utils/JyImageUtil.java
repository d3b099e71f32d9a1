/*
 * Loads a remote image into an ImageView and keeps a file cache under the app's external files
 * directory named by ImageCacheDir. build first runs checkLocalFiles, which empties that directory
 * once it holds more than ten entries, then returns an instance holding the application context.
 * bindBitmap hashes the URL with MD5Provider to get the cache file name and tries
 * loadBitmapFromLocal; if that gives nothing, it starts a thread that fetches the bytes with
 * getByteArrayFromWeb, saves them with writeFileToStorage and decodes them. Each decoded bitmap
 * travels as a LoaderResult inside a Message to mMainHandler, which sets it on the view on the
 * main thread.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;

public class JyImageUtil {

    private Context mContext;
    public ImageLoderListener listener;
    /**
     * Subdirectory name passed to getExternalFilesDir by the cleanup, read and write paths, so all
     * three work on the same folder.
     */
    private static String ImageCacheDir = "jy_img";
    /**
     * Bound to the main Looper, so setImageBitmap runs on the UI thread whichever thread posted
     * the message; every message's obj must be a LoaderResult.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            LoaderResult lr = (LoaderResult) msg.obj;
            try {
                // A null view is skipped and the bitmap is simply dropped, with no listener call.
                if (lr.imageView != null) {
                    lr.imageView.setImageBitmap(lr.bitmap);
                }
            } catch (Exception e) {
                // Only an exception thrown while setting the bitmap reaches the listener here, and
                // in this case onLoadFailed runs on the main thread.
                if (lr.listener != null)
                    lr.listener.onLoadFailed();
                e.printStackTrace();

            }
        }
    };

    /**
     * Private, so instances come only from build, which does the cache cleanup first.
     */
    private JyImageUtil(Context con) {
        // 获取 appcontext 避免退出引用
        this.mContext = con.getApplicationContext();
    }

    /**
     * 构造器,根据 context 返回 工具类
     */
    public static JyImageUtil build(Context con) {
        // Runs on every build call, so the cache is checked before each new instance is handed
        // out.
        checkLocalFiles(con);
        return new JyImageUtil(con);
    }

    /**
     * 检查 本地图片 serverFiles ,存在大于10个图片,那么清空
     */
    private static void checkLocalFiles(Context context) {
        try {
            File localDir = context.getExternalFilesDir(ImageCacheDir);
            if (localDir.isDirectory()) {
                File[] files = localDir.listFiles();
                // All-or-nothing: every entry is deleted, not just the oldest. For example, eleven
                // cached files are all removed, while ten are all kept; a null listing is left
                // alone.
                if (files != null && files.length > 10) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定图片网络地址,和控件,若获取到bitmap 直接设置控件
     */
    public void bindBitmap(final String url, final ImageView imageView,
                           final ImageLoderListener listener) {
        FLogger.d("jy_sdk", "bindBitmap_url：" + url);
        // if is null;
        if (TextUtils.isEmpty(url)) {
            // An empty or null URL returns at once, without touching the view or calling the
            // listener.
            return;
        }
        // not null;
        final String md5Name = MD5Provider.md5string(url);
        // check local file; get file bitmap then
        Bitmap bm = loadBitmapFromLocal(md5Name);
        // A cache hit is still delivered through the handler, so the view is updated on the main
        // thread even when bindBitmap is called from another thread. A cache file that fails to
        // decode gives null and falls through to a fresh download.
        if (bm != null && bm.getByteCount() > 0) {// use local file
            FLogger.i("jy_utils", "use local pic");
            Message msg = new Message();
            msg.obj = new LoaderResult(imageView, bm, listener);
            mMainHandler.sendMessage(msg);
            return;
        }
        // no local file and need to download ,
        new Thread(new Runnable() {

            @Override
            public void run() {
                FLogger.d("jy_utils", "download from net");
                // download byteArray
                byte[] imageBytes = getByteArrayFromWeb(url);
                // A null result (the fetch threw or the response was not 200) and an empty body
                // both take the failure branch.
                if (imageBytes != null && imageBytes.length > 0) {
                    // got something from web,
                    // then save to local server file ,
                    writeFileToStorage(md5Name, imageBytes);
                    // The bytes are cached before decoding is checked, so the file is written even
                    // when the decode below fails.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                            imageBytes.length);
                    // set to imageView
                    if (bitmap != null && bitmap.getByteCount() > 0) {
                        Message msg = new Message();
                        msg.obj = new LoaderResult(imageView, bitmap, listener);
                        mMainHandler.sendMessage(msg);
                    } else {
                        FLogger.e("jy_utils", "download error");
                        // Failures reported from this thread call onLoadFailed on the worker
                        // thread, not on the main thread.
                        if (listener != null)
                            listener.onLoadFailed();
                    }

                } else {// something wrong
                    if (listener != null)
                        listener.onLoadFailed();
                }
            }
        }).start();
    }

    /**
     * Reads the whole response body of a GET into memory in 1024-byte chunks, with a 5000 ms
     * connect timeout. On a non-200 code baos stays null, so toByteArray throws, the catch prints
     * it and null is returned; any other exception also ends in null.
     */
    public byte[] getByteArrayFromWeb(String path) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        byte[] buffer = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                baos = new ByteArrayOutputStream();
                is = conn.getInputStream();
                byte[] tmp = new byte[1024];
                int length = -1;
                while ((length = is.read(tmp)) != -1) {
                    baos.write(tmp, 0, length);
                }
            }
            buffer = baos.toByteArray();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (baos != null)
                    baos.close();
            } catch (Exception e) {
                FLogger.Ex(e);
            }

        }

        return buffer;
    }

    /**
     * Writes the bytes to the cache file named by the MD5 string and replaces any earlier file of
     * that name. Errors are printed and swallowed, so the caller carries on to decode either way.
     */
    private void writeFileToStorage(String name, byte[] b) {
        FileOutputStream fos = null;
        try {
            File file = new File(mContext.getExternalFilesDir(ImageCacheDir),
                    name);
            fos = new FileOutputStream(file);
            fos.write(b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null when the external files directory is unavailable, when the file is absent or
     * not a regular file, or when it reads as empty. Otherwise it returns BitmapFactory's result,
     * which is itself null for data it cannot decode.
     */
    private Bitmap loadBitmapFromLocal(String md5String) {
        File localDir = mContext.getExternalFilesDir(ImageCacheDir);
        if (localDir == null) {
            return null;
        }
        String absPathFromLocal = localDir.getAbsolutePath()
                + File.separator
                + md5String;
        FLogger.d("jy_utils", "the full path.." + absPathFromLocal);
        File file = new File(absPathFromLocal);
        if (file.exists() && file.isFile()) {
            // bytes
            byte[] fileData = readBytesFromStorage(absPathFromLocal);
            if (fileData != null && fileData.length > 0) {
                return BitmapFactory.decodeByteArray(fileData, 0,
                        fileData.length);
            } else {
                return null;
            }
        } else {
            FLogger.e("jy_utils", "file not exits");
            return null;
        }
    }

    /**
     * Reads a whole file into memory in 1024-byte chunks. On any read error it logs through
     * FLogger and returns null, so callers must test for null, as loadBitmapFromLocal does.
     */
    public byte[] readBytesFromStorage(String fullName) {
        byte[] buffers = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(new File(fullName));
            bos = new ByteArrayOutputStream();
            int len = -1;
            byte[] temp = new byte[1024];
            while ((len = fis.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }
            buffers = bos.toByteArray();
        } catch (Exception e) {
            FLogger.Ex(e);
        } finally {
            try {
                if (fis != null)
                    fis.close();

                if (bos != null)
                    bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buffers;
    }

    /**
     * Only failure is signalled; success shows up only as the bitmap appearing on the view.
     */
    public interface ImageLoderListener {
        void onLoadFailed();
    }

    /**
     * Carries the view, bitmap and listener from the loading thread to mMainHandler in
     * Message.obj.
     */
    private static class LoaderResult {
        public ImageView imageView;
        public Bitmap bitmap;
        public ImageLoderListener listener;

        public LoaderResult(ImageView imageView, Bitmap bitmap,
                            ImageLoderListener listener) {
            super();
            this.imageView = imageView;
            this.bitmap = bitmap;
            this.listener = listener;
        }

    }
}
