/*
 * Opens the devicetable.db SQLite file at schema version 4 and hands creation and upgrades to the
 * two table classes. AlertsDBHelper and DeviceSummaryDBHelper extend it, so both use this same
 * file.
 */
package com.tellaza.defa.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * devicesummary database helper
 */
public class DeviceDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "devicetable.db";
    private static final int DATABASE_VERSION = 4;

    public DeviceDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DeviceSummaryTable.onCreate(db);
        AlertsTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is passed on so that DeviceSummaryTable applies only the steps the stored
        // file still lacks.
        DeviceSummaryTable.onUpgrade(db,oldVersion);
        AlertsTable.onUpgrade();
    }
}
