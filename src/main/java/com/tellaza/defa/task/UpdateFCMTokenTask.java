/*
 * Runs on a background thread and sends the push registration token stored in preferences,
 * together with the device's Android ID, to the recipients service of the application's current
 * unit. It does nothing when there is no unit or no stored token. Any failure is printed and
 * reported to Crashlytics instead of being thrown.
 */
package com.tellaza.defa.task;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tellaza.defa.DEFALinkApplication;

public class UpdateFCMTokenTask extends AsyncTask<Void, Void, Void> {

	public static final String TAG = UpdateFCMTokenTask.class.getName();
	
	public DEFALinkApplication app;

	public UpdateFCMTokenTask(DEFALinkApplication app) {
		this.app = app;
	}

	@Override
	public Void doInBackground(Void... parms) {
		if (app.getUnit() == null) {
			return null;
		}

		String deviceId = null;
		String token = app.getSharedPreferences("c2dmPref",
				Context.MODE_PRIVATE).getString("registrationKey", "");

		// An empty string is also the default for a missing key, so both cases become null and the
		// upload below is skipped.
		if (token.isEmpty()) {
			token = null;
		}

		Log.d(TAG, "Saving FCM token to DEFA server: " + token);

		if (token != null) {
			try {
				deviceId = Settings.Secure.getString(app.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				Log.v(TAG, "Android id: " + deviceId);

				app.getUnit().getRecipientsService()
						.updateFcmToken(deviceId, token);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		return null;
	}
}
