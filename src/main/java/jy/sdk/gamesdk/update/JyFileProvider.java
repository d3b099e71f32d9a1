package jy.sdk.gamesdk.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 以content://<authority>/<files|external_files>/<相对路径> 共享应用私有目录下的文件(安装包、拍照临时图)
 */
public class JyFileProvider extends ContentProvider {
    /**
     * URI tags tried in order; the first one whose root contains the file names it in the URI.
     */
    private static final String[] TAGS = {"files", "external_files"};

    private static File root(Context context, String tag) {
        // Any tag other than "files" resolves to the external files dir, which can be null when
        // external storage is missing.
        return "files".equals(tag) ? context.getFilesDir() : context.getExternalFilesDir(null);
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            for (String tag : TAGS) {
                File root = root(context, tag);
                // A null root, for example with no external storage, is skipped, and the next tag
                // is tried.
                if (root == null) {
                    continue;
                }
                String rootPath = root.getCanonicalPath();
                if (path.startsWith(rootPath + File.separator)) {
                    // Uri.encode keeps "/" and escapes everything else, so a space becomes %20
                    // while the folders stay separate segments.
                    return new Uri.Builder().scheme("content").authority(authority).appendPath(tag)
                            .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad file " + file, e);
        }
        // Reached when no root contains the file, so callers get an exception rather than a null
        // URI.
        throw new IllegalArgumentException("not in app files dir: " + file);
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        // Example: encoded path "/files/update/game.apk" gives i = 6, tag "files" and relative
        // part "update/game.apk"; a path with no second slash gives i = -1, so there is no root
        // and FileNotFoundException follows.
        int i = path == null ? -1 : path.indexOf('/', 1);
        File root = i < 0 ? null : root(getContext(), Uri.decode(path.substring(1, i)));
        try {
            if (root != null) {
                // The file is canonicalized after decoding, so ".." segments are resolved before
                // the prefix check rejects anything outside the root.
                File file = new File(root, Uri.decode(path.substring(i + 1))).getCanonicalFile();
                if (file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    return file;
                }
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        throw new FileNotFoundException("no file for " + uri);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true marks the provider as loaded.
        return true;
    }

    // 安装包只读; 拍照时相机按授予的写权限写入
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Example: "Game.APK" gives ext "apk" after lowercasing; a name without a dot gives an
        // empty extension.
        String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Extensions MimeTypeMap does not know fall back to a generic byte stream.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The provider serves files only, so row queries return no cursor.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is stored as rows, so update and delete report 0 rows changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
