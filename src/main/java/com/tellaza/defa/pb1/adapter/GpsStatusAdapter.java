/*
 * Builds a list of label and value pairs that describe one GPS fix. The rows are date, time,
 * latitude, longitude, altitude, speed and direction, in that order. Labels come from string
 * resources, and values are formatted by the time and GPS helpers.
 */
package com.tellaza.defa.pb1.adapter;

import com.tellaza.defa.utility.GpsUtility;
import com.tellaza.defa.utility.TimeFormatter;

import android.content.Context;

import com.zalsavo.link.model.pb1.GpsFix;
import com.tellaza.defa.R;
import com.tellaza.defa.adapter.BasicNameValueAdapter;

import org.apache.http.message.BasicNameValuePair;

public class GpsStatusAdapter extends BasicNameValueAdapter {

    public GpsStatusAdapter(Context context, GpsFix gpsFix) {
        super(context);

        // A null fix is rejected up front because every row below reads from it.
        if (gpsFix == null) {
            throw new IllegalArgumentException("GpsFix can not be null");
        }

        add(new BasicNameValuePair(context.getString(R.string.date), TimeFormatter.formatDate(context, gpsFix.getTimestamp())));
        add(new BasicNameValuePair(context.getString(R.string.time), TimeFormatter.formatTime(context, gpsFix.getTimestamp())));
        add(new BasicNameValuePair(context.getString(R.string.latitude), GpsUtility.getLatitudeString(getContext(), gpsFix)));
        add(new BasicNameValuePair(context.getString(R.string.longitude), GpsUtility.getLongitudeString(getContext(), gpsFix)));
        // The int cast truncates altitude toward zero rather than rounding, and metres are always
        // appended, so 123.9 becomes "123 m".
        add(new BasicNameValuePair(context.getString(R.string.altitude), (int) gpsFix.getAltitude() + " m"));
        add(new BasicNameValuePair(context.getString(R.string.speed), GpsUtility.getSpeedString(getContext(), gpsFix)));
        add(new BasicNameValuePair(context.getString(R.string.direction), context.getString(GpsUtility.getCourseStringResource(gpsFix))));
    }
}
