/*
 * Maps ECGData beans to and from rows of the ECG table defined by DatabaseHelper, with insert,
 * per-column update, select and delete operations. Rows are addressed by the pair ECGDATA_ID and
 * ECGDATA_DATE, which is the table's primary key, and the update and delete methods match on both.
 * Every method that touches the database reopens the shared mdb field through the helper and
 * closes it before returning. A method that calls another, as insertAccount calls
 * isExisteByIdandDate, therefore opens the database twice in sequence. The update and delete
 * methods print any exception they catch and return false instead of throwing.
 */
package com.zenletro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenletro.model.ECGData;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class ECGSQLiteOperate {

    /**
     * Created once in the constructor; SQLiteOpenHelper only opens the file when a method asks it
     * for a connection.
     */
    private DatabaseHelper mHelper;
    /**
     * Connection for the current call: it is reassigned at the start of each database method and
     * closed before return, so it carries nothing from one call to the next.
     */
    private SQLiteDatabase mdb;

    public ECGSQLiteOperate(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    /**
     * Returns false both when a row with the same id and date already exists and when the insert
     * itself fails. The existence check opens and closes its own connection before this method
     * opens another.
     */
    public boolean insertAccount(ECGData bean) {
        if(!isExisteByIdandDate(bean.getECGDATA_id(), bean.getECGDIAG_date())) {
            Logger.i("数据库插入新的数据");
            // getReadableDatabase normally hands back the writable connection, so the insert below
            // goes through it.
            mdb = mHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.ECGDATA_ID, bean.getECGDATA_id());
            values.put(DatabaseHelper.ECGDATA_DATE, bean.getECGDIAG_date());
            values.put(DatabaseHelper.ECGDATA_MARK, bean.getECGDATA_mark());
            values.put(DatabaseHelper.ECGDATA_CHEIFOTHER, bean.getECGDATA_cheifother());
            values.put(DatabaseHelper.ECGDATA_RESULT, bean.getECGDATA_result());
            values.put(DatabaseHelper.ECGDATA_TIME, bean.getECGDATA_time());
            values.put(DatabaseHelper.ECGDATA_COLLECT, bean.getECGDATA_collect());
            values.put(DatabaseHelper.ECGDATA_REPORT, bean.getECGDATA_report());
            values.put(DatabaseHelper.ECGDATA_DIAGDOC, bean.getECGDATA_diagdoc());
            values.put(DatabaseHelper.ECGDATA_FILEPOST, bean.getECGDATA_filepost());
            values.put(DatabaseHelper.ECGDATA_DOCDOWNL, bean.getECGDATA_docdownl());
            values.put(DatabaseHelper.ECGDATA_ADDRESS, bean.getECGDATA_address());
            values.put(DatabaseHelper.ECGDATA_UNICODE, bean.getEcgDataUnicode());
            // insert reports an error, such as a primary key clash, by returning -1 instead of
            // throwing; any other value is the new row id.
            long result = mdb.insert(DatabaseHelper.ECGDATA_TB_NAME, null, values);
            // The connection is closed on both the success and the failure path before returning.
            if (result != -1) {
                mdb.close();
                return true;
            }
            mdb.close();
        }
        return false;
    }

    /**
     * Rewrites only ECGDATA_MARK and ECGDATA_CHEIFOTHER on the row matching the bean's id and
     * date. The count of changed rows is not checked, so true comes back even when no row matched;
     * false only means an exception was caught.
     */
    public boolean updateECGMark(ECGData bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.ECGDATA_MARK, bean.getECGDATA_mark());
        values.put(DatabaseHelper.ECGDATA_CHEIFOTHER,bean.getECGDATA_cheifother());
        // The argument order must follow the placeholders: the id for ECGDATA_ID first, then the
        // date for ECGDATA_DATE.
        String[] whereString = {bean.getECGDATA_id(), bean.getECGDIAG_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME, values, DatabaseHelper.ECGDATA_ID + "=? and " +
                    DatabaseHelper.ECGDATA_DATE + "=?", whereString);
        } catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        return true;
    }

    /**
     * Same pattern as updateECGMark, writing only the bean's ECGDATA_COLLECT value.
     */
    public boolean updateECGCollect(ECGData bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.ECGDATA_COLLECT, bean.getECGDATA_collect());
        String[] whereString = {bean.getECGDATA_id(), bean.getECGDIAG_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME, values, DatabaseHelper.ECGDATA_ID + "=? and " +
                    DatabaseHelper.ECGDATA_DATE + "=?", whereString);
        } catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        return true;
    }

    /**
     * Sets ECGDATA_REPORT to 1 whatever the bean holds; the bean only supplies the id and date
     * that pick the row.
     */
    public boolean updateECGReport(ECGData bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // The string "1" is stored as integer 1 because the column has INTEGER affinity, and the
        // report filters in the select methods match that value.
        values.put(DatabaseHelper.ECGDATA_REPORT, "1");
        String[] whereString = {bean.getECGDATA_id(), bean.getECGDIAG_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME, values, DatabaseHelper.ECGDATA_ID +
                    "=? and " + DatabaseHelper.ECGDATA_DATE + "=?", whereString);
        } catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新云报告成功");
        return true;
    }

    /**
     * Copies the bean's ECGDATA_DIAGDOC into the matching row, with the same return rules as
     * updateECGMark.
     */
    public boolean updateECGDiagdoc(ECGData bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.ECGDATA_DIAGDOC, bean.getECGDATA_diagdoc());
        String[] whereString = {bean.getECGDATA_id(), bean.getECGDIAG_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME, values, DatabaseHelper.ECGDATA_ID +
                    "=? and " + DatabaseHelper.ECGDATA_DATE + "=?", whereString);
        } catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新医生诊断报告标记");
        return true;
    }

    /**
     * Copies the bean's ECGDATA_FILEPOST into the matching row; true unless update throws.
     */
    public boolean updateECGFilepost(ECGData bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.ECGDATA_FILEPOST, bean.getECGDATA_filepost());
        String[] whereString = {bean.getECGDATA_id(), bean.getECGDIAG_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME, values, DatabaseHelper.ECGDATA_ID +
                    "=? and " + DatabaseHelper.ECGDATA_DATE + "=?", whereString);
        } catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新信息上传标记");
        return true;
    }

    /**
     * Writes the bean's unicode value, which can also fill ECGDATA_UNICODE on rows that received
     * the column through onUpgrade and so hold NULL.
     */
    public boolean updateECGDataUnicode(ECGData bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.ECGDATA_UNICODE, bean.getEcgDataUnicode());
        String[] whereString = {bean.getECGDATA_id(),bean.getECGDIAG_date()};
        try{
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME, values, DatabaseHelper.ECGDATA_ID +
                    "=? and " + DatabaseHelper.ECGDATA_DATE + "=?", whereString);
        }catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新心电数据唯一码");
        return true;
    }

    /**
     * Copies the bean's ECGDATA_DOCDOWNL into the matching row, with the same return rules as the
     * other single-column updates.
     */
    public boolean updateECGDocDownl(ECGData bean) {
        mdb = mHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.ECGDATA_DOCDOWNL, bean.getECGDATA_docdownl());
        String[] whereString = {bean.getECGDATA_id(), bean.getECGDIAG_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME, values, DatabaseHelper.ECGDATA_ID +
                    "=? and " + DatabaseHelper.ECGDATA_DATE + "=?", whereString);
        } catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新医生报告获取到本地标记");
        return true;
    }

    /**
     * Returns every record for one id, one ECGData per stored date. rawQuery yields a cursor even
     * when no row matches, so the usual result for an unknown id is an empty list rather than
     * null.
     */
    public ArrayList<ECGData> selectById(String id) {
        ArrayList<ECGData> result = null;
        mdb = mHelper.getReadableDatabase();
        Cursor cursor = mdb.rawQuery("SELECT  * FROM " + DatabaseHelper.ECGDATA_TB_NAME +
                " where " + DatabaseHelper.ECGDATA_ID + " =?", new String[]{id});
        if (cursor != null) {
            result = new ArrayList<>();
            while (cursor.moveToNext()) {
                ECGData order = new ECGData();
                // The id is taken from the argument rather than the cursor, because the WHERE
                // clause makes them equal.
                order.setECGDATA_id(id);
                order.setECGDIAG_date(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DATE)));
                order.setECGDATA_mark(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_MARK)));
                order.setECGDATA_cheifother(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_CHEIFOTHER)));
                order.setECGDATA_result(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_RESULT)));
                order.setECGDATA_time(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_TIME)));
                order.setECGDATA_collect(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_COLLECT)));
                order.setECGDATA_report(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_REPORT)));
                order.setECGDATA_diagdoc(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DIAGDOC)));
                order.setECGDATA_filepost(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_FILEPOST)));
                order.setECGDATA_docdownl(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DOCDOWNL)));
                order.setECGDATA_address(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_ADDRESS)));
                // Rows carried over from a version 1 or 2 database hold NULL here unless
                // updateECGDataUnicode has set them, so this value may be null.
                order.setEcgDataUnicode(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_UNICODE)));
                result.add(order);
            }
        }
        mdb.close();
        return result;
    }

    /**
     * tag chooses which flag column must equal 1: 0 for ECGDATA_COLLECT, 1 for ECGDATA_REPORT and
     * 2 for ECGDATA_DIAGDOC. For example, selectById("u1", 1) returns the records of u1 whose
     * report flag is 1.
     */
    public ArrayList<ECGData> selectById(String id, int tag) {
        ArrayList<ECGData> result = null;
        mdb = mHelper.getReadableDatabase();
        String where = "";
        switch (tag) {
            case 0:
                where = DatabaseHelper.ECGDATA_COLLECT;
                break;
            case 1:
                where = DatabaseHelper.ECGDATA_REPORT;
                break;
            case 2:
                where = DatabaseHelper.ECGDATA_DIAGDOC;
                break;
        }

        // The bound "1" is text, but comparing it with an INTEGER-affinity column makes SQLite
        // convert it to the number 1, so a stored integer 1 matches.
        Cursor cursor = mdb.rawQuery("SELECT  * FROM " + DatabaseHelper.ECGDATA_TB_NAME + " where " +
                DatabaseHelper.ECGDATA_ID + " =? and " + where + " =?", new String[]{id, "1"});
        if (cursor != null) {
            result = new ArrayList<>();
            while (cursor.moveToNext()) {
                ECGData order = new ECGData();
                order.setECGDATA_id(id);
                order.setECGDIAG_date(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DATE)));
                order.setECGDATA_mark(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_MARK)));
                order.setECGDATA_cheifother(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_CHEIFOTHER)));
                order.setECGDATA_result(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_RESULT)));
                order.setECGDATA_time(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_TIME)));
                order.setECGDATA_collect(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_COLLECT)));
                order.setECGDATA_report(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_REPORT)));
                order.setECGDATA_diagdoc(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DIAGDOC)));
                order.setECGDATA_filepost(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_FILEPOST)));
                order.setECGDATA_docdownl(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DOCDOWNL)));
                order.setECGDATA_address(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_ADDRESS)));
                order.setEcgDataUnicode(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_UNICODE)));
                result.add(order);
            }
        }
        mdb.close();
        return result;
    }

        /**
         * Produces the same rows as selectById(id, 1): the records of this id whose ECGDATA_REPORT
         * is 1.
         */
        public ArrayList<ECGData> selectReportById(String id) {
            ArrayList<ECGData> result = null;
            mdb = mHelper.getReadableDatabase();
            Cursor cursor = mdb.rawQuery("SELECT  * FROM " + DatabaseHelper.ECGDATA_TB_NAME + " where " +
                    DatabaseHelper.ECGDATA_ID + " =? and " + DatabaseHelper.ECGDATA_REPORT + " =?",
                    new String[]{id, "1"});
            if (cursor != null) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ECGData order = new ECGData();
                    order.setECGDATA_id(id);
                    order.setECGDIAG_date(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DATE)));
                    order.setECGDATA_mark(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_MARK)));
                    order.setECGDATA_cheifother(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_CHEIFOTHER)));
                    order.setECGDATA_result(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_RESULT)));
                    order.setECGDATA_time(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_TIME)));
                    order.setECGDATA_collect(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_COLLECT)));
                    order.setECGDATA_report(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_REPORT)));
                    order.setECGDATA_diagdoc(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DIAGDOC)));
                    order.setECGDATA_filepost(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_FILEPOST)));
                    order.setECGDATA_docdownl(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DOCDOWNL)));
                    order.setECGDATA_address(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_ADDRESS)));
                    order.setEcgDataUnicode(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_UNICODE)));
                    result.add(order);
                }
            }
            mdb.close();
            return result;
        }

    /**
     * Deletes each bean's id-and-date row one at a time on a single connection, with no
     * transaction. If one delete throws, rows already removed stay removed and false is returned.
     * A null or empty list returns false without opening the database.
     */
    public boolean deleteID(ArrayList<ECGData> bean) {
        if (bean != null && bean.size() > 0) {
            mdb = mHelper.getReadableDatabase();
            try {
                ECGData bean1;
                for (int i = 0; i < bean.size(); i++) {
                    bean1 = bean.get(i);
                    // A pair with no matching row deletes nothing and raises no error, so it still
                    // allows a true result.
                    mdb.delete(DatabaseHelper.ECGDATA_TB_NAME, " " + DatabaseHelper.ECGDATA_ID +
                            "=? and " + DatabaseHelper.ECGDATA_DATE + "=?", new String[]{bean1.getECGDATA_id(),
                            bean1.getECGDIAG_date()});
                }
            } catch (Exception e) {
                e.printStackTrace();
                mdb.close();
                return false;
            }
            mdb.close();
            return true;
        }
        return false;
    }

    /**
     * Single-record form of deleteID: false for a null bean, otherwise true unless delete throws,
     * whether or not a row was removed.
     */
    public boolean deleteID(ECGData bean) {
        if (bean != null) {
            mdb = mHelper.getReadableDatabase();
            try {
                mdb.delete(DatabaseHelper.ECGDATA_TB_NAME, " " + DatabaseHelper.ECGDATA_ID + "=? and " +
                        DatabaseHelper.ECGDATA_DATE + "=?", new String[]{bean.getECGDATA_id(), bean.getECGDIAG_date()});

            } catch (Exception e) {
                e.printStackTrace();
                mdb.close();
                return false;
            }
            mdb.close();
            return true;
        }
        return false;
    }

    /**
     * True when at least one row has this id and date; since the pair is the primary key, there is
     * at most one such row.
     */
    public boolean isExisteByIdandDate(String id, String data) {
        boolean flag;
        mdb = mHelper.getReadableDatabase();
        Cursor cursor = mdb.rawQuery("select * from " + DatabaseHelper.ECGDATA_TB_NAME + " where " +
                DatabaseHelper.ECGDATA_ID + "=? and " + DatabaseHelper.ECGDATA_DATE + "=?", new String[]{id, data});
        // moveToNext on a fresh cursor succeeds only if a first row exists, so it serves as the
        // existence test.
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
