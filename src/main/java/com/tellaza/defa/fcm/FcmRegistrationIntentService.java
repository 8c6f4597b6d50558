package com.tellaza.defa.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * <p>
 * Service that fetches the current Firebase token and stores it.
 * </p>
 */
public class FcmRegistrationIntentService extends IntentService {

    private static final String TAG = FcmRegistrationIntentService.class.getSimpleName();

    public FcmRegistrationIntentService() {
        // The name passed to super only names the IntentService worker thread; it is not used for
        // Firebase.
        super("FCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Any failure is sent to Crashlytics and swallowed, so the service does not crash and no
        // token is saved on that run.
        try {
            final String registrationId = FirebaseInstanceId.getInstance().getToken();
            // Store the registration Id in shared preferences to be accessed later.
            FcmManager.saveRegistrationIdToPreferences(getApplication(), registrationId);
            Log.d(TAG, "Refreshed token");
        } catch (Exception e) {
            // log as crashlytics issue
            Crashlytics.logException(e);
        }
    }
}
