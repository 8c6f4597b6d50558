/*
 * Reads alert rows from the alerts table of the shared device database into BleAlert objects, and
 * marks single alerts as read. Both methods open their own handle from the inherited
 * SQLiteOpenHelper and close it before returning, so callers keep no connection between calls.
 */
package com.tellaza.defa.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellaza.defa.api.bluetooth.model.BleAlert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertsDBHelper extends DeviceDatabaseHelper {

    public AlertsDBHelper(Context context) {
        super(context);
    }

    public List<BleAlert> getAllAlerts() {
        Log.d(DeviceSummaryDBHelper.class.getName(), "Retrieving ALL alerts from db wit object type=" );
        List<BleAlert> alertList = new ArrayList<BleAlert>();
        // Select All Query
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT  * FROM " + AlertsTable.TABLE_NAME;
        // SELECT * returns columns in the order of AlertsTable's CREATE statement, and the reads
        // below go by position: 0 is _id, 1 object_type, 2 object_id, 3 kind, 4 text1, 5 text2, 6
        // isread, 7 alarm_serverity and 8 timestamp.
        Cursor cursor = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Integer flags become booleans by a nonzero test, so an isread of 1 gives true;
                // timestamp is read as epoch milliseconds for the Date.
                BleAlert bleAlert = new BleAlert(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(0),
                        cursor.getInt(6)!=0,
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(3),
                        cursor.getInt(7)!=0,
                        new Date(cursor.getLong(8)));
                // Adding alert to list
                alertList.add(bleAlert);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return alert list
        return alertList;
    }


    public int markAlarmRead(long id) {
        Log.d(DeviceSummaryDBHelper.class.getName(), "updating alert in db" );
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(AlertsTable.COLUMN_ISREAD,1);
        // Returns the number of rows changed, which is 0 when no alert has this id.
        int updatedRows = db.update(AlertsTable.TABLE_NAME, cv, "_id = ?", new String[] { String.valueOf(id)});
        db.close();
        return updatedRows;
    }





}
