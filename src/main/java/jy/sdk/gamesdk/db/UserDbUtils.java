/*
 * Keeps saved accounts, a username and a password each, in the users table, with reads, an
 * existence check, inserts, password updates and deletes. As with the other singleton, init must
 * store the context before the first getInstance builds the shared UserDbHelper, and every method
 * catches its own exceptions. Each method that takes a name or user returns early when the name is
 * empty, so blank names are never written, matched or removed.
 */
package jy.sdk.gamesdk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.gamesdk.entity.UserInfo;

@SuppressWarnings("CatchMayIgnoreException")
public class UserDbUtils {
    /**
     * Runs only under getInstance's lock; helper is static, so it is built once and shared by
     * every call.
     */
    private UserDbUtils(){
        if (helper == null){
            helper = new UserDbHelper(mContext);
        }
    }
    private volatile static UserDbUtils instance = null; //为了在多线程的情况下，不会创建出两个该工具类实例,所以使用了双重同步锁
    private static UserDbHelper helper;   // DbHelper
    private static Context mContext;
    /**
     * Keeps the application context so a passed activity is not held by the static field.
     */
    public static void init(Context context){
        mContext = context.getApplicationContext();
    }
    public static UserDbUtils getInstance(){
        if (instance == null){
            synchronized (UserDbUtils.class){
                if (instance == null){
                    instance = new UserDbUtils();
                }
            }
        }
        return instance;
    }

    @SuppressLint("Range")
    public List<UserInfo> queryUser(){
        // Reads rows from last to first, so the list is the reverse of the query order; on any
        // failure it returns whatever was collected, at worst an empty list.
        List<UserInfo> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase(); // 获取一个可读的SQliteDataBase
            cursor = db.query("users", null, null, null, null, null, null);//查询
            if (cursor.moveToLast()){//查询到数据
                do {
                    UserInfo user = new UserInfo(); //每一条就对应user表中的一条
                    user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    users.add(user); //id倒序 ; id从1开始排序
                }while (cursor.moveToPrevious()); //倒序
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    @SuppressLint("Recycle")
    public boolean queryByUsername(String username){
        // TextUtils.isEmpty also covers null, so a missing name answers false without opening the
        // database.
        if (TextUtils.isEmpty(username)) return false;
        int total = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase(); // 获取一个可读的SQliteDataBase
            // The name is passed as a bound argument, so quotes in it do not alter the query.
            cursor = db.query("users", null,"username=?" , new String[]{username}, null, null, null);//查询
            // One matching row or several both give true; the finally block still closes the
            // cursor before that value is returned.
            if (cursor.moveToFirst()){//查询到数据
                do {
                    total++;
                }while (cursor.moveToNext());
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新密码
     */
    public void updateUserPass(UserInfo user){
        // Updates every row with this username, so duplicates all get the new password; a name
        // with no row changes nothing and raises no error.
        if (TextUtils.isEmpty(user.getUserName())) return;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("password", user.getPassword());
            db.update("users", value, "username=?", new String[]{user.getUserName()});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加一个用户
     * @param user 用户类
     */
    public void addUser(UserInfo user){
        // A user missing either field is skipped without any error or return value.
        if (TextUtils.isEmpty(user.getUserName()) || TextUtils.isEmpty(user.getPassword())) return;
        try {
            SQLiteDatabase db = helper.getWritableDatabase(); //获取SQLiteDatabase
            ContentValues value = new ContentValues();
            value.put("username", user.getUserName());
            value.put("password", user.getPassword()); //键值
            db.insert("users", null, value); //表名，空行，ContentValues
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 删除一个用户
     * @param username 用户名
     */
    public void deleteByUserName(String username){
        if (TextUtils.isEmpty(username)) return;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes every row with this name; a name with no rows is a no-op.
            db.delete("users","username=?", new String[]{username});// 表名，条件，条件中占位符的值
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
