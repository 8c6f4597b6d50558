// Stand-in for Crashlytics (com.crashlytics.android, not served): reported exceptions are logged and kept in memory.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";
    /** Every exception reported, oldest first. */
    public static final List<Throwable> loggedExceptions = Collections.synchronizedList(new ArrayList<>());

    private Crashlytics() {}

    public static void logException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "logException called with null");
            return;
        }
        loggedExceptions.add(throwable);
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
