/*
 * Keeps the application object for factories that need a Context and builds a few objects
 * directly; every provide method here constructs a new instance on each call.
 */
package com.tellaza.defa;

import android.content.SharedPreferences;

import com.tellaza.defa.storage.AlertsDBHelper;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.webview.javascript.RxJavascriptInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppModule {

    /**
     * Factories read this field to build Context-bound objects, so it must hold the non-null
     * application.
     */
    public DEFALinkApplication application;

    public AppModule(DEFALinkApplication application) {
        this.application = application;
    }

    public RxJavascriptInterface provideRxJavascriptInterface() {
        return new RxJavascriptInterface();
    }

    public Gson providesGson() {
        // Dates use this pattern with milliseconds; the quoted Z is literal text, not parsed as a
        // zone offset.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
    }

    public PreferenceRepository providePreferenceRepository(SharedPreferences preferences,
                                                            Gson gson) {
        return new PreferenceRepository(preferences, gson);
    }

    public AlertsDBHelper provideAlertDBHelper() {
        return new AlertsDBHelper(application);
    }
}
