/*
 * Defines the devicesummary table and its create statement, plus the stepwise upgrade that
 * DeviceDatabaseHelper runs when it opens an older file.
 */
package com.tellaza.defa.storage;

import android.database.sqlite.SQLiteDatabase;

public class DeviceSummaryTable {

    public final static String TABLE_NAME = "devicesummary";
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_DEVICE_ID = "objectid";
    public final static String COLUMN_DEVICE_TYPE = "type";
    public final static String COLUMN_DEVICE_TEXT1 = "text1";
    public final static String COLUMN_DEVICE_TEXT2 = "text2";
    public final static String COLUMN_ICON = "icon";
    public final static String COLUMN_DEVICE_TEXT3 = "text3";

    public final static String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_DEVICE_ID,COLUMN_DEVICE_TYPE,COLUMN_DEVICE_TEXT1,COLUMN_DEVICE_TEXT2, COLUMN_ICON, COLUMN_DEVICE_TEXT3};

    /**
     * Fresh installs get text3 here directly, matching what the upgrade adds to older files.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "("+ COLUMN_ID+" integer primary key autoincrement, "
                            + COLUMN_DEVICE_ID + " text not null, "
                            + COLUMN_DEVICE_TYPE + " INTEGER not null,"
                            + COLUMN_DEVICE_TEXT1 + " text,"
                            + COLUMN_DEVICE_TEXT2 + " text,"
                            + COLUMN_ICON + " INTEGER,"
                            + COLUMN_DEVICE_TEXT3 + " TEXT"
                            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Steps are keyed to the stored version and run in order: from version 1 or 2 both run, from 3
     * only the column add, and from 4 nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion) {
        if (oldVersion==1 || oldVersion==2){
            // Rows of type 1 get icon value 2.
            db.execSQL("UPDATE devicesummary SET icon=2 WHERE type=1");
        }

        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3){
            // Files created at version 4 already have text3, so the version check keeps this ALTER
            // TABLE from running on them.
            db.execSQL("ALTER TABLE devicesummary ADD COLUMN text3 TEXT");
        }
    }
}
