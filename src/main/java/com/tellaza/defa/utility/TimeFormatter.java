/*
 * Formats with the platform DateFormat helpers, which follow the device locale and its 12/24-hour
 * setting; formatTimeAndDate puts the time first, then one space, then the date.
 */
package com.tellaza.defa.utility;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Dates and times for display in the user's locale and 12/24-hour setting.
 */
public final class TimeFormatter {
    public static String formatTime(Context context, Date date) {
        // A new formatter is built from the context on each call, so setting changes apply at the
        // next call.
        return DateFormat.getTimeFormat(context).format(date);
    }

    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    public static String formatTimeAndDate(Context context, Date date) {
        return formatTime(context, date) + " " + formatDate(context, date);
    }
}
