/*
 * Captures a View's drawing cache as a PNG file in a folder under external storage and registers
 * that file with the device gallery. viewShot copies the cache into a new bitmap the size of the
 * view and writes it to IMAGE_DIR. It then tries MediaStore.Images.Media.insertImage plus a scan
 * broadcast; when the insert gives no URI string, the inner MediaScanner connects to the media
 * scanner and scans the file instead. The outcome is reported to the user by a toast through
 * UIUtil. The static deprecated helpers build MediaStore ContentValues and pick a MIME type from a
 * file extension.
 */
package jy.sdk.gamesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

public class ScreenShot {
    //sub Dir
    private  String subDir="jy_accounts_img";
    /**
     * Computed once per instance at construction, from the external storage root plus jy_info and
     * subDir.
     */
    private  String IMAGE_DIR =
            Environment.getExternalStorageDirectory()+ File.separator+"jy_info"+File.separator+subDir;
    private Activity activity;
    /**
     * activity  这个将导致内存问题
     * @param activity
     */
    public ScreenShot(Activity activity){
        this.activity = activity;
    }
    /**
     * 保存 view 并插入系统多媒体数据库
     * @param view
     * @param fileName
     */
    public void viewShot(View view,String fileName){
        // Left and top are only logged; the copy below starts at the view's own 0,0, not at these
        // offsets.
        int mCutLeft = view.getLeft();
        int mCutTop = view.getTop();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        FLogger.w("jy_sdk", "mCutLeft:" + mCutLeft + " mCutTop" + mCutTop + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight);
        // The cache is enabled and built before getDrawingCache is read; a null result goes to the
        // else branch with an error toast.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        if (bmp != null) {
            try {
                // Copies the cache 1:1 into a separate ARGB_8888 bitmap of the view's width and
                // height, so a 600x400 view gives a 600x400 PNG. A zero width or height makes
                // createBitmap throw, and the outer catch turns that into the failure toast.
                Bitmap newBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(newBitmap);
                Paint paint = new Paint();
                cv.drawBitmap(bmp, new Rect(0, 0, viewWidth, viewHeight), new Rect(0, 0, viewWidth, viewHeight), paint);
                File appDir = new File(IMAGE_DIR);
                FLogger.d("jy_sdk", "account image dir :" + appDir);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                File file = new File(appDir, fileName);
                // An existing file of the same name is deleted and recreated, so repeated calls
                // with one fileName overwrite it.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FLogger.d("jy_sdk", "fileName :" + file.getAbsolutePath());
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // For PNG, which is lossless, the quality value 100 has no effect.
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                FLogger.i("jy_sdk", "截图保存成功");
                FLogger.e("jy_sdk",file.getAbsolutePath()+"  --  "+appDir.getAbsolutePath());
                String insertImage=null;
                //---------  存入系统多媒体数据库 start--------------
                try {
                    // insertImage adds the image to the gallery and returns its URI string, or
                    // null on failure. Exceptions here are caught locally, so the file on disk
                    // stays saved and the fallback below still runs.
                    insertImage = MediaStore.Images.Media.insertImage(activity.getContentResolver(),file.getAbsolutePath(), fileName, null);
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //如果插入失败, 改用扫描文件
                if (TextUtils.isEmpty(insertImage)) {
                    // Fallback: hand the path, with the MIME type looked up for the png extension,
                    // to a scanner bound to the application context.
                    MediaScanner mMediaScanner = new MediaScanner(activity.getApplicationContext());
                    String filePaths[] = {file.getAbsolutePath()};
                    String mimeTypes[] = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")};
                    mMediaScanner.scanFiles(filePaths, mimeTypes);
                }
                //---------  存入系统多媒体数据库 end--------------
                UIUtil.toastShortOnMain(activity,"注册信息已截图保存至相册.");
            } catch (Exception e) {
                // Any exception while writing lands here, including a missing storage permission,
                // and its message is appended to the toast.
                UIUtil.toastShortOnMain(activity,"注册信息保存至相册失败,确认有sd卡权限 "+e.getMessage());
                FLogger.e("jy_sdk", "截图保存失败");
                FLogger.Ex("jy_sdk", e);
            }
        } else {
            FLogger.e("jy_sdk", "截图保存失败");
            UIUtil.toastShortOnMain(activity,"注册信息保存至相册异常,bitmap null");
        }

    }



    /**
     * Scanning is asynchronous: scanFiles stores the arrays and connects, onMediaScannerConnected
     * scans each path with the MIME type at the same index, and onScanCompleted counts the
     * replies. filePaths and mimeTypes must be set, and be of equal length, before connect, since
     * the callbacks index both.
     */
    class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanConn = null;
        private String[] filePaths;
        private String[] mimeTypes;
        private int scanTimes = 0;

        public MediaScanner(Context context) {
            mediaScanConn = new MediaScannerConnection(context, this);
        }

        public void scanFiles(String[] filePaths, String[] mimeTypes) {
            this.filePaths = filePaths;
            this.mimeTypes = mimeTypes;
            mediaScanConn.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            for (int i = 0; i < filePaths.length; i++) {
                FLogger.i("app_log", filePaths[i] + "  ____  " + mimeTypes[i]);
                mediaScanConn.scanFile(filePaths[i], mimeTypes[i]);
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanTimes = scanTimes + 1;
            // Disconnects once every file has reported. With one path, the first completion makes
            // scanTimes 1, which equals the length, and the counter is reset to 0 for reuse.
            if (scanTimes == filePaths.length) {
                mediaScanConn.disconnect();
                scanTimes = 0;
            }
        }
    }
    /**
     * 构建存入系统多媒体的通用信息
     */
    @Deprecated
    private static  ContentValues initCommonContentValues(String filePath) {
        // Fills the title and display name from the file name, both date columns from the same
        // current millisecond value, and DATA and SIZE from the file on disk.
        ContentValues values = new ContentValues();
        File saveFile = new File(filePath);
        long dateTaken = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, saveFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateTaken);
        values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, saveFile.length());
        return values;
    }

    /**
     * 存入多媒体信息
     */
    @Deprecated
    private static  void insertImageToMediaStore(Context mActivity, String filePath) {
        // Adds image-specific columns over the common values, with width and height set to 0, and
        // inserts the row into the internal images table.
        long dateTaken = System.currentTimeMillis();
        ContentValues values = initCommonContentValues(filePath);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, Integer.valueOf(0));
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, Integer.valueOf(0));
        values.put(MediaStore.Images.ImageColumns.WIDTH, Integer.valueOf(0));
        values.put(MediaStore.Images.ImageColumns.HEIGHT, Integer.valueOf(0));
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, getPhotoMimeType(filePath));
        mActivity.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
    }

    /**
     * 获取多媒体资源 minType
     * @param path
     * @return
     */
    @Deprecated
    private static  String getPhotoMimeType(String path) {
        // Matches on the lowercased path suffix, so Photo.PNG gives image/png; anything
        // unrecognised, such as .bmp, falls back to image/jpeg.
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (lowerPath.endsWith("png")) {
            return "image/png";
        } else if (lowerPath.endsWith("gif")) {
            return "image/gif";
        } else {
            return "image/jpeg"; // default
        }
    }
}
