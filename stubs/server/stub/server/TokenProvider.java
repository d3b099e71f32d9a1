// 替身：游戏中心 App 的 ContentProvider（authority com.jy.game.TokenProvider，路径 tokenInfo，列 token），该 App 不在本项目中。
// token 由测试或演示通过 setToken 给出；为 null 时不返回任何行。
package stub.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class TokenProvider extends ContentProvider {

    public static final String AUTHORITY = "com.jy.game.TokenProvider";

    private static volatile String token;

    public static void setToken(String t) {
        token = t;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"token"});
        String t = token;
        if (t != null && "tokenInfo".equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{t});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + AUTHORITY + ".tokenInfo";
    }

    // 只读：游戏中心的 token 只由 setToken 给出
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
