/*
 * Defines the alerts table's name, column names and create statement. DeviceDatabaseHelper calls
 * onCreate when the database file is first made, and onUpgrade leaves the table unchanged.
 */
package com.tellaza.defa.storage;

import android.database.sqlite.SQLiteDatabase;

public class AlertsTable {

    public final static String TABLE_NAME = "alerts";
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_OBJECT_TYPE = "object_type";
    public final static String COLUMN_OBJECT_ID = "object_id";
    public final static String COLUMN_KIND = "kind";
    public final static String COLUMN_TEXT1 = "text1";
    public final static String COLUMN_TEXT2 = "text2";
    public final static String COLUMN_ISREAD = "isread";
    public final static String COLUMN_ALARM_SERVERITY = "alarm_serverity";
    public final static String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Listed in the same order as the CREATE statement, which is the order AlertsDBHelper reads by
     * index.
     */
    public final static String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_OBJECT_TYPE,COLUMN_OBJECT_ID,COLUMN_KIND,COLUMN_TEXT1,COLUMN_TEXT2
    ,COLUMN_ISREAD,COLUMN_ALARM_SERVERITY,COLUMN_TIMESTAMP};

    /**
     * _id auto-increments, object_type and object_id must not be null, and isread, severity and
     * timestamp are stored as integers.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "("+ COLUMN_ID+" integer primary key autoincrement, "
                    + COLUMN_OBJECT_TYPE + " text not null, "
                    + COLUMN_OBJECT_ID + " text not null, "
                    + COLUMN_KIND + " text,"
                    + COLUMN_TEXT1 + " text,"
                    + COLUMN_TEXT2 + " text,"
                    + COLUMN_ISREAD + " INTEGER,"
                    + COLUMN_ALARM_SERVERITY + " INTEGER,"
                    + COLUMN_TIMESTAMP + " INTEGER"
                    + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Takes no arguments and does nothing, so a version bump leaves this table as it is.
     */
    public static void onUpgrade() {}
}
