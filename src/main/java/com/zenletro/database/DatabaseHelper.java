/*
 * Defines the SQLite schema for a local database holding ECG records and user profiles. It also
 * holds the column-name constants that ECGSQLiteOperate and UserSQLiteOperate use to build their
 * SQL. SQLiteOpenHelper calls onCreate on first open, onUpgrade when the stored version is below
 * DB_VERSION, and onOpen after every successful open. onUpgrade reuses onCreate, which is only
 * harmless to re-run because every CREATE uses IF NOT EXISTS.
 */
package com.zenletro.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the old number on the next
     * open; version 3 is the schema that includes ECGDATA_UNICODE.
     */
    private static final int DB_VERSION = 3;  // 数据库版本号
    private static final String DB_NAME = "magicmedxinmi.db";

    /**
     * The constants are package-private, so only classes in this package can build queries from
     * them.
     */
    static final String ECGDATA_TB_NAME = "tb_ecgdata";      //心电数据表名
    static final String ECGDATA_ID = "ecgdata_id";
    static final String ECGDATA_DATE = "ecgdata_date";
    static final String ECGDATA_MARK = "ecgdata_mark";
    static final String ECGDATA_CHEIFOTHER = "ecgdata_cheifother";
    static final String ECGDATA_RESULT = "ecgdata_result";
    static final String ECGDATA_TIME = "ecgdata_time";
    static final String ECGDATA_COLLECT = "ecgdata_collect";
    static final String ECGDATA_REPORT = "ecgdata_report";
    static final String ECGDATA_DIAGDOC = "ecgdata_diagdoc";
    static final String ECGDATA_FILEPOST = "ecgdata_filepost";
    static final String ECGDATA_DOCDOWNL = "ecgdata_docdown";
    static final String ECGDATA_ADDRESS = "ecgdata_address";
    /**
     * Rows from a version 1 or 2 database get this column through onUpgrade, and it holds NULL
     * there until a value is written.
     */
    static final String ECGDATA_UNICODE = "ecgdata_unicode";  //心电数据唯一标识

    static final String USERINFO_TB_NAME = "tb_userinfo";      //用户信息表名
    static final String USER_ID = "user_id";
    static final String USER_NAME = "user_name";
    static final String USER_BIRTHDAY = "user_birthday";
    static final String USER_HEIGHT = "user_height";
    static final String USER_WEIGHT = "user_weight";
    static final String USER_GENDER = "user_gender";
    static final String USER_SMOKE = "user_smoke";
    static final String USER_EMNAME = "user_emname";
    static final String USER_EMPHONE = "user_emphone";
    static final String USER_DISEASE = "user_disease";
    static final String USER_SERIALNUM = "user_serialnum";
    static final String USER_TYPE = "user_type";
    static final String USER_CREATETIME = "user_createtime";
    static final String USER_EDITTIME = "user_edittime";
    static final String USER_SIGNENDDATE = "user_signendtime";
    static final String USER_SIGNSTARTDATE = "user_signstarttime";

    public DatabaseHelper(Context context) {
        //CursorFactory设置为null,使用默认值
        super(context, DB_NAME, null, DB_VERSION);
    }

    //数据库第一次被创建时onCreate会被调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ECG rows are keyed by the pair of id and date, so one id can own many records but only
        // one per date; a second insert with the same pair fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ECGDATA_TB_NAME + " (" + ECGDATA_ID + " TEXT, " + ECGDATA_DATE + " TEXT, " 
            + ECGDATA_MARK + " INTEGER, " + ECGDATA_CHEIFOTHER + " TEXT, " + ECGDATA_RESULT + " TEXT, " +
                ECGDATA_TIME + " INTEGER, " + ECGDATA_COLLECT + " INTEGER, " + ECGDATA_REPORT + " INTEGER, " +
                ECGDATA_DIAGDOC +" INTEGER, " + ECGDATA_FILEPOST +" INTEGER, " + ECGDATA_DOCDOWNL +" INTEGER, " + ECGDATA_ADDRESS + " TEXT," 
                +ECGDATA_UNICODE + " TEXT, PRIMARY KEY(" + ECGDATA_ID +", " + ECGDATA_DATE + "))");

        // Users are keyed by USER_ID alone, and every profile field, including numeric-looking
        // ones such as height and weight, is stored as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USERINFO_TB_NAME + " (" + USER_ID + " TEXT PRIMARY KEY, " + 
                USER_NAME + " TEXT, " + USER_BIRTHDAY + " TEXT, " + USER_HEIGHT + " TEXT, " + USER_WEIGHT +
                " TEXT, " + USER_GENDER + " TEXT, " + USER_SMOKE + " TEXT, " + USER_EMNAME +  " TEXT, " + USER_EMPHONE
                + " TEXT, " + USER_DISEASE + " TEXT, " + USER_SERIALNUM + " TEXT, " + USER_TYPE + " TEXT, "
                + USER_CREATETIME + " TEXT, "+ USER_EDITTIME + " TEXT, " + USER_SIGNENDDATE + " TEXT, " 
                + USER_SIGNSTARTDATE +" TEXT)");
    }
    //数据库版本号变化时调用onUpgrade; 从版本1、2升级时补加唯一标识列
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 or 2 database gets the unique-code column that version 3 added.
        if(oldVersion <= 2) {
            // ADD COLUMN without a default leaves the new column NULL in every existing row.
            db.execSQL("Alter table " + ECGDATA_TB_NAME + " add column " + ECGDATA_UNICODE + " TEXT ");
        }
        // Running onCreate after the ALTER creates any table that is still missing; for a table
        // that already exists, IF NOT EXISTS makes the statement a no-op, so existing columns are
        // left alone.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // 每次成功打开数据库后首先被执行, 将foreign key 设为ON
        if (!db.isReadOnly()) {
            try {
                db.execSQL("PRAGMA foreign_keys = ON;");
                Log.i(TAG, "foreign key constraints success!");
            } catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
    
}
