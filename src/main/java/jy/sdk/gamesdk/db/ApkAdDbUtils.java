/*
 * Stores DataInfo records in a local SQLite table and reads them back through one lazily built
 * instance that shares a static DataDbHelper. init must run before the first getInstance, because
 * the constructor hands the stored application context to the helper, which is then built once and
 * reused for every later call. Each method opens the database itself and catches and prints its
 * own exceptions instead of throwing them, so callers see an empty list or a no-op when something
 * fails.
 */
package jy.sdk.gamesdk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.entity.DataInfo;

@SuppressWarnings({"CatchMayIgnoreException", "StringConcatenationInLoop", "TryFinallyCanBeTryWithResources"})
public class ApkAdDbUtils {
    // DB_NAME is read only once, when the helper is built; TABLE_NAME is read then and again on
    // every query, insert and delete, so both uses must name the same table.
    public static String DB_NAME = "apkad.db";
    public static String TABLE_NAME = "apkad";
    private static Context mContext;
    // Runs only under getInstance's lock; the null check keeps the shared helper from being
    // rebuilt.
    private ApkAdDbUtils(){
        if (helper==null){
            helper = new DataDbHelper(mContext, DB_NAME,TABLE_NAME,1);
        }
    }
    // Keeps the application context rather than the one passed in, so an activity given here is
    // not held by the static field.
    public static void init(Context context){
        mContext = context.getApplicationContext();
    }
    private volatile static ApkAdDbUtils instance = null; //为了在多线程的情况下，不会创建出两个该工具类实例,所以使用了双重同步锁
    private static DataDbHelper helper;   // DbHelper
    public static ApkAdDbUtils getInstance(){
        if (instance == null){
            synchronized (ApkAdDbUtils.class){
                if (instance == null){
                    instance = new ApkAdDbUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 查询数据
     */
    @SuppressLint("Range")
    public List<DataInfo> queryData(){
        // Walks the cursor from the last row back to the first, so the list is the reverse of the
        // order the query returns; rows read with ids 1, 2, 3 come out as 3, 2, 1.
        List<DataInfo> data = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase(); // 获取一个可读的SQliteDataBase
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);//查询
            if (cursor.moveToLast()){//查询到数据
                do {
                    DataInfo data_ = new DataInfo(); //每一条对应表中的一条
                    // getColumnIndex gives -1 for a column that is not there, which makes the
                    // getter throw; the catch then returns the rows already added.
                    data_.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    data_.setModuleId(cursor.getInt(cursor.getColumnIndex("moduleId")));
                    data_.setOptCode(cursor.getInt(cursor.getColumnIndex("optCode")));
                    data_.setExtend1(cursor.getString(cursor.getColumnIndex("extend1")));
                    data_.setExtend2(cursor.getString(cursor.getColumnIndex("extend2")));
                    data_.setExtend3(cursor.getString(cursor.getColumnIndex("extend3")));
                    data_.setExtend4(cursor.getString(cursor.getColumnIndex("extend4")));
                    data_.setExtend5(cursor.getString(cursor.getColumnIndex("extend5")));
                    data_.setExtend6(cursor.getString(cursor.getColumnIndex("extend6")));
                    data_.setExtend7(cursor.getString(cursor.getColumnIndex("extend7")));
                    data_.setExtend8(cursor.getString(cursor.getColumnIndex("extend8")));
                    data_.setExtend9(cursor.getString(cursor.getColumnIndex("extend9")));
                    data_.setExtend10(cursor.getString(cursor.getColumnIndex("extend10")));
                    data.add(data_); //id倒序 ; id从1开始排序
                }while (cursor.moveToPrevious()); //倒序
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // cursor is still null if opening the database or the query throws, hence the check.
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 添加一条数据
     */
    public void addData(DataInfo data){
        // _id is not put, so the table assigns it; any id already set on data is not stored.
        try {
            SQLiteDatabase db = helper.getWritableDatabase(); //获取SQLiteDatabase
            ContentValues value = new ContentValues();
            value.put("moduleId", data.getModuleId());
            value.put("optCode", data.getOptCode());
            value.put("extend1", data.getExtend1());
            value.put("extend2", data.getExtend2());
            value.put("extend3", data.getExtend3());
            value.put("extend4", data.getExtend4());
            value.put("extend5", data.getExtend5());
            value.put("extend6", data.getExtend6());
            value.put("extend7", data.getExtend7());
            value.put("extend8", data.getExtend8());
            value.put("extend9", data.getExtend9());
            value.put("extend10", data.getExtend10());
            // insert reports failure through its return value rather than an exception, so the log
            // line below runs in both cases.
            db.insert(TABLE_NAME, null, value); //表名，空行，ContentValues
            db.close();
            FLogger.w("jy_sdk","insert dataInfo:"+data.getModuleId()+"_"+data.getOptCode());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 删除一条数据
     * @param data 待删除的数据，按id删除
     */
    public void delete(DataInfo data){
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Matches only on _id, so data must carry an id read back by queryData, not one set
            // before addData.
            db.delete(TABLE_NAME,"_id=?", new String[]{data.getId() + ""});// 表名，条件，条件中占位符的值
            db.close();
            FLogger.w("jy_sdk","delete dataInfo:"+data.getModuleId()+"_"+data.getOptCode());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
