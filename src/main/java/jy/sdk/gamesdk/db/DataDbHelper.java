/*
 * Creates the SQLite table that ApkAdDbUtils uses, with the table name supplied to the
 * constructor. The schema is an auto-numbered _id key, two integer codes and ten free-text
 * columns.
 */
package jy.sdk.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("CanBeFinal")
public class DataDbHelper extends SQLiteOpenHelper {
    public String TABLE_NAME;
    /**
     * 重写构造方法
     * @param context Context
     * @param dataBaseName 数据库名
     * @param tableName 表名
     * @param version 数据库版本号
     */
    public DataDbHelper(Context context, String dataBaseName, String tableName, int version){
        super(context, dataBaseName, null,version);
        // Must be set before the database is first opened, because onCreate builds its SQL from
        // it; the super constructor does not open the database.
        TABLE_NAME = tableName;
    }
    /**
     * Runs only when the database file is first created; AUTOINCREMENT keeps ids rising, so a
     * deleted _id is not handed out again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建一个表
        db.execSQL("CREATE TABLE  IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER"+
                " PRIMARY KEY AUTOINCREMENT, moduleId INTEGER, optCode INTEGER, extend1 VARCHAR, extend2 VARCHAR, extend3 VARCHAR, extend4 VARCHAR, extend5 VARCHAR, extend6 VARCHAR, extend7 VARCHAR, extend8 VARCHAR, extend9 VARCHAR, extend10 VARCHAR)");

    }

    /**
     * Nothing runs here, so a higher version number would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



}
