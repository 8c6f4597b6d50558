package com.tellaza.defa.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key/value settings kept in the app's default shared preferences. A null value removes the key, so
 * it reads back as DEFAULT_STRING.
 */
public class Preferences {
    public static final String DEFAULT_STRING = null;

    public SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public void addOrUpdateString(String key, String value) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    public void addOrUpdateBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
