// Stand-in for Firebase Analytics (not served): user properties and events are kept in memory and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** User properties as last set; a null value removes the property. */
    public final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Logged events in order: name and a copy of the parameters (null when none). */
    public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
        Log.i(TAG, "user property " + name + " = " + value);
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    public static class Event {
        public static final String LOGIN = "login";
    }
}
