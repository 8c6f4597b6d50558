/*
 * Forwards any throwable to Crashlytics as a logged non-fatal exception.
 */
package com.tellaza.defa.utility;

import com.crashlytics.android.Crashlytics;

public class Logging {
    public static void logException (Throwable throwable ) {
        Crashlytics.logException(throwable);
    }
}
