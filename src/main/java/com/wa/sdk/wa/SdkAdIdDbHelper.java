/*
 * Opens the SQLite file for the SDK ad id and creates its one table the first time the database is
 * opened.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind WASdkAdIdProvider: one table, TableAd, holding this app's SDK ad id.
 */
public class SdkAdIdDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wa_sdk_ad_id.db";
    private static final int DB_VERSION = 1;

    public SdkAdIdDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the integer primary key; ad_id and set_time are both stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS TableAd (id INTEGER PRIMARY KEY, ad_id TEXT, set_time TEXT)");
    }

    /**
     * Only version 1 exists. Raising DB_VERSION would call this method, which leaves the existing
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
