/*
 * Deletes device summary rows by their type column, opening a writable handle for the call and
 * closing it afterwards.
 */
package com.tellaza.defa.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DeviceSummaryDBHelper extends DeviceDatabaseHelper {

    public static final String TAG = DeviceSummaryDBHelper.class.getName();

    public DeviceSummaryDBHelper(Context context) {
        super(context);
    }

    /**
     * Delete all rows with the given type in the devicesummary table
     */
    public int deleteDevicesWithType(int deviceType) {
        Log.d(DeviceSummaryDBHelper.class.getName(),"deleting all devices in db with type " + deviceType);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // delete devicesummary
            return db.delete(DeviceSummaryTable.TABLE_NAME, "type = ?", new String[]{String.valueOf(deviceType)});
        }
        catch (IllegalStateException ise)
        {
            Log.e(TAG, ise.getMessage());
            // An IllegalStateException from opening or using the database is logged and reported
            // as zero rows deleted.
            return 0;
        }
        finally {
            if (db != null && db.isOpen()) db.close();
        }
    }
}
