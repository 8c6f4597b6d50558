package com.tellaza.defa.switchy.ui.weather;

import com.crashlytics.android.Crashlytics;
import com.tellaza.defa.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility access for the Weather Panel Fragments
 */
public abstract class WeatherPanelUtils {

    /**
     * Maps a symbol file name to the drawable weather_<code>, so "mf_04n.png" gives weather_04n
     * and "12.png" gives weather_12.
     */
    public static int getWeatherSymbol(String imageName) {
        int resId = -1;
        try {

            // A regular expression to convert weather symbol numbers in the filename to a resource
            // key.
            String pattern = "^(mf_)?([0-9]{2}[a-z]?).?";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(imageName);

            if (m.find()) {
                String weathersymbol = m.group(2);
                String iconName = "weather_" + weathersymbol;

                // A name with no matching drawable field throws. The exception is logged, and the
                // method then returns weather_error.
                Field field = R.drawable.class.getField(iconName);
                resId = field.getInt(null);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // -1 means no drawable was found.
        if (resId != -1)
            return resId;
        else
            return R.drawable.weather_error;

    }
}
