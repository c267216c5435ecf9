/*
 * Stores objects as JSON text in one SQLite table, keyed by a name string, through the TadoTVDb
 * helper singleton. Saving serializes with Gson and then updates the row for that name, inserting
 * a row only when no existing row matched, so a save never adds a second row for a name that
 * already has one. Reading queries that name and turns the first row back into the requested Class
 * or Type. Read and write errors are caught and logged, so callers get null or false instead,
 * while the two clear methods let exceptions reach the caller.
 */
package com.cynotor.tv.api.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

public class LocalData {

    public static final String TABLE_NAME = "LOCAL_DATA_CACHE";
    public static final String TBL_COL_NAME = "name";
    public static final String TBL_COL_DATA = "data";
    public static final String TBL_COL_TIMESTAMP = "timestamp";
    /**
     * Run by the helper's onCreate. Columns are created in the order name, data, timestamp, which
     * the TBL_COL_IDX_* constants mirror as 0, 1 and 2. The data column is declared BLOB but
     * receives JSON text, and with BLOB affinity SQLite keeps it as text, which is why reads use
     * getString.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + TBL_COL_NAME + " TEXT, " + TBL_COL_DATA + " BLOB, " + TBL_COL_TIMESTAMP + " INTEGER);";
    public static final int TBL_COL_IDX_NAME = 0;
    public static final int TBL_COL_IDX_DATA = 1;
    public static final int TBL_COL_IDX_TIMESTAMP = 2;
    public static final boolean encrypted = false;

    /**
     * Key strings to pass as the name argument to the get, save and clear methods.
     */
    public static class Type {

        public static final String LOGIN_DATA = "LOGIN_DATA";
        public static final String BANNER_IMPRESSION = "BANNER_IMPRESSION";
        public static final String BANNER_CLICK = "BANNER_CLICK";
        public static final String BANNER_CLOSE = "BANNER_CLOSE";
        public static final String PLAY_LASTWATCH = "PLAY_LASTWATCH";

    }

    /**
     * Returns the value stored under name, parsed into cls. Returns null when no row matches or
     * when the query or parsing throws. A Class cannot carry type arguments, so generic values
     * such as lists need the Type overload.
     */
    public static <T> T getLocalData(String name, Class<T> cls) {
        T data = null;
        try {
            SQLiteDatabase database = TadoTVDb.getInstance().getReadableDatabase();

            String whereClause = TBL_COL_NAME + " = ? ";
            String[] whereArgs = {name};

            Cursor cursor;

            // Distinct query that fetches only the data column and returns at most one row.
            cursor = database.query(true, TABLE_NAME, new String[]{TBL_COL_DATA}, whereClause, whereArgs, null, null, TBL_COL_NAME + " DESC", "1");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String rawData = cursor.getString(cursor.getColumnIndex(TBL_COL_DATA));
                    Gson gson = new Gson();
                    data = gson.fromJson(rawData, cls);
                }
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Same lookup, but Gson parses against a reflective Type, for example one built with Gson's
     * TypeToken for a List of a model class, so the element type survives deserialization.
     */
    public static <T> T getLocalData(String name, java.lang.reflect.Type type) {
        T data = null;
        try {
            SQLiteDatabase database = TadoTVDb.getInstance().getReadableDatabase();

            String whereClause = TBL_COL_NAME + "=?";
            String[] whereArgs = {name};
            Cursor cursor;

            cursor = database.query(true, TABLE_NAME, new String[]{TBL_COL_DATA}, whereClause, whereArgs, null, null, TBL_COL_NAME + " DESC", "1");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String rawData = cursor.getString(cursor.getColumnIndex(TBL_COL_DATA));
                    Gson gson = new Gson();
                    data = gson.fromJson(rawData, type);
                }
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Serializes with the runtime class of value, so value must not be null (getClass would
     * throw), and subclass fields are included. Returns whether the row was written.
     */
    public static <M> boolean saveLocalData(String name, M value) {
        Gson gson = new Gson();
        String strData = gson.toJson(value, value.getClass());
        return insertOrUpdateLocalData(name, strData);
    }

    /**
     * Serializes against an explicit Type, for generic values whose runtime class does not record
     * their type arguments.
     */
    public static <M> boolean saveLocalData(String name, M value, java.lang.reflect.Type type) {
        Gson gson = new Gson();
        String strData = gson.toJson(value, type);
        return insertOrUpdateLocalData(name, strData);
    }

    /**
     * Upsert by name that updates every row with this name and inserts only when none changed.
     * Returns true if at least one row was updated or if insert returned a positive row id.
     * SQLiteDatabase.insert returns -1 on failure, which leaves the result false, as does any
     * thrown exception.
     */
    private static boolean insertOrUpdateLocalData(String name, String data) {
        boolean insertSuccess = false;
        try {

            ContentValues values = new ContentValues();
            values.put(LocalData.TBL_COL_NAME, name);
            values.put(LocalData.TBL_COL_DATA, data);
            // The millisecond timestamp is refreshed on both update and insert.
            values.put(TBL_COL_TIMESTAMP, System.currentTimeMillis());
            SQLiteDatabase database = TadoTVDb.getInstance().getWritableDatabase();
            int row = database.update(TABLE_NAME,
                    values,
                    TBL_COL_NAME + " = ? ", new String[]{name});
            if (row > 0) {
                insertSuccess = true;
            } else {
                long id = database.insert(TABLE_NAME, null, values);
                if (id > 0) {
                    insertSuccess = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertSuccess;
    }

    public static void clearAllCache() {
        TadoTVDb.getInstance().getWritableDatabase().execSQL("delete from " + LocalData.TABLE_NAME);
    }

    public static void clearCache(String key) {
        TadoTVDb.getInstance().getWritableDatabase().execSQL("delete from " + LocalData.TABLE_NAME + " where " + LocalData.TBL_COL_NAME + " = ?", new Object[]{key});
    }

}
