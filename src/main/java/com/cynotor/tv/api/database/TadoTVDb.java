/*
 * SQLiteOpenHelper singleton for the local cache database, built lazily from TadoTVApp.context,
 * which must be set before the first getInstance call. It creates the LocalData table, and on a
 * version change it drops and recreates that table, so every cached entry is lost.
 */
package com.cynotor.tv.api.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cynotor.tv.TadoTVApp;

public class TadoTVDb extends SQLiteOpenHelper {

    public static String DATABASE_NAME = "tadotvsdk.db";
    public static int DATABASE_VERSION = 2;
    private static TadoTVDb instance;

    private TadoTVDb() {
        super(TadoTVApp.context, TadoTVDb.DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Double-checked creation, so concurrent first callers end up sharing one helper.
     */
    public static TadoTVDb getInstance() {
        if (instance == null) {
            synchronized (TadoTVDb.class) {
                if (instance == null) {
                    instance = new TadoTVDb();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LocalData.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TadoTVDb.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data ");
        db.execSQL("DROP TABLE IF EXISTS " + LocalData.TABLE_NAME);
        onCreate(db);
    }


}
