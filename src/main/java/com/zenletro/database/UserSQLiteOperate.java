/*
 * Reads and writes user profile rows in the user table from DatabaseHelper, converting between
 * rows and UserInfoBean. Rows are keyed by USER_ID: insertAccount adds a row, updateAccount
 * overwrites its other fields, and selectById loads it after isExisteById confirms it is there. As
 * in the ECG operations, the current connection lives in the shared mdb field and is reopened on
 * every call.
 */
package com.zenletro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenletro.model.UserInfoBean;

public class UserSQLiteOperate {

    private DatabaseHelper mHelper;
    private SQLiteDatabase mdb;

    /**
     * Each call builds a new instance with its own helper; no instance is cached or shared.
     */
    public static UserSQLiteOperate getInstance(Context context) {
        return new UserSQLiteOperate(context);
    }

    public UserSQLiteOperate(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    /**
     * Returns false when insert yields -1, which happens when a row with the same USER_ID already
     * exists; changing an existing user goes through updateAccount.
     */
    public boolean insertAccount(UserInfoBean bean){
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.USER_ID, bean.getId());
        values.put(DatabaseHelper.USER_NAME, bean.getName());
        values.put(DatabaseHelper.USER_BIRTHDAY, bean.getBirthday());
        values.put(DatabaseHelper.USER_HEIGHT, bean.getHeight());
        values.put(DatabaseHelper.USER_WEIGHT, bean.getWeight());
        values.put(DatabaseHelper.USER_GENDER, bean.getGender());
        values.put(DatabaseHelper.USER_SMOKE, bean.getSmoke());
        values.put(DatabaseHelper.USER_EMNAME, bean.getEmergencyName());
        values.put(DatabaseHelper.USER_EMPHONE, bean.getEmergencyPhone());
        values.put(DatabaseHelper.USER_DISEASE, bean.getIllness());
        values.put(DatabaseHelper.USER_SERIALNUM, bean.getSerialNumber());
        values.put(DatabaseHelper.USER_TYPE, bean.getType());
        values.put(DatabaseHelper.USER_CREATETIME, bean.getCreateTime());
        values.put(DatabaseHelper.USER_EDITTIME, bean.getEditTime());
        values.put(DatabaseHelper.USER_SIGNENDDATE, bean.getSignEndDate());
        values.put(DatabaseHelper.USER_SIGNSTARTDATE, bean.getSignStartDate());
        long result = mdb.insert(DatabaseHelper.USERINFO_TB_NAME, null, values);
        if (result != -1) {
            mdb.close();
            return true;
        }
        mdb.close();
        return false;
    }

    /**
     * Overwrites every column except USER_ID, including the create time, with the bean's values,
     * so fields left null in the bean become NULL in the row. True is returned whenever no
     * exception is caught, even if no row has this id.
     */
    public boolean updateAccount(UserInfoBean bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.USER_NAME, bean.getName());
        values.put(DatabaseHelper.USER_BIRTHDAY, bean.getBirthday());
        values.put(DatabaseHelper.USER_HEIGHT, bean.getHeight());
        values.put(DatabaseHelper.USER_WEIGHT, bean.getWeight());
        values.put(DatabaseHelper.USER_GENDER, bean.getGender());
        values.put(DatabaseHelper.USER_SMOKE, bean.getSmoke());
        values.put(DatabaseHelper.USER_EMNAME, bean.getEmergencyName());
        values.put(DatabaseHelper.USER_EMPHONE, bean.getEmergencyPhone());
        values.put(DatabaseHelper.USER_DISEASE, bean.getIllness());
        values.put(DatabaseHelper.USER_SERIALNUM, bean.getSerialNumber());
        values.put(DatabaseHelper.USER_TYPE, bean.getType());
        values.put(DatabaseHelper.USER_CREATETIME, bean.getCreateTime());
        values.put(DatabaseHelper.USER_EDITTIME, bean.getEditTime());
        values.put(DatabaseHelper.USER_SIGNENDDATE, bean.getSignEndDate());
        values.put(DatabaseHelper.USER_SIGNSTARTDATE, bean.getSignStartDate());
        String[] whereString = {bean.getId()};
        try{
            mdb.update(DatabaseHelper.USERINFO_TB_NAME, values, DatabaseHelper.USER_ID + "=?", whereString);
        }catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        return true;
    }


    /**
     * Returns null when no row has this id, otherwise a bean filled from the row. The existence
     * check runs on its own connection first, and then the query reopens mdb.
     */
    public UserInfoBean selectById(String id) {
        UserInfoBean bean = null;
        if(isExisteById(id)) {
        mdb = mHelper.getReadableDatabase();
        Cursor cursor = mdb.rawQuery("SELECT  * FROM " + DatabaseHelper.USERINFO_TB_NAME + " where " +
                DatabaseHelper.USER_ID + " =?", new String[]{id});
        // The bean is created before the loop, so an existing id always yields a non-null result.
        bean = new UserInfoBean();
        if(cursor != null) {
            // USER_ID is the primary key, so at most one row comes back and the loop body runs at
            // most once.
            while (cursor.moveToNext()) {
                bean.setId(id);
                bean.setName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_NAME)));
                bean.setBirthday(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_BIRTHDAY)));
                bean.setHeight(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_HEIGHT)));
                bean.setWeight(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_WEIGHT)));
                bean.setGender(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_GENDER)));
                bean.setSmoke(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_SMOKE)));
                bean.setEmergencyName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMNAME)));
                bean.setEmergencyPhone(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMPHONE)));
                bean.setIllness(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_DISEASE)));
                bean.setSerialNumber(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_SERIALNUM)));
                bean.setType(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_TYPE)));
                bean.setCreateTime(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_CREATETIME)));
                bean.setEditTime(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EDITTIME)));
                bean.setSignEndDate(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_SIGNENDDATE)));
                bean.setSignStartData(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_SIGNSTARTDATE)));

            }
        }
        }
        return bean;
    }

    /**
     * Looks up the row by USER_ID and closes mdb on both branches. moveToNext succeeds only when a
     * first row exists, which makes it the existence test.
     */
    public boolean isExisteById(String id) {
        boolean flag = false;
        mdb = mHelper.getReadableDatabase();
        Cursor cursor = mdb.rawQuery("select * from " + DatabaseHelper.USERINFO_TB_NAME + " where " +
                DatabaseHelper.USER_ID + "=?", new String[]{id});
        if (cursor != null && cursor.moveToNext()) {
            flag = true;
            cursor.close();
            mdb.close();
        } else {
            flag = false;
            mdb.close();
        }
        return flag;
    }
}
