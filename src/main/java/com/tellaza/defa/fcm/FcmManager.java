/*
 * Stores the FCM registration token under 'registrationKey' in the private 'c2dmPref' preferences
 * file, and commit writes it synchronously.
 */
package com.tellaza.defa.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmManager {

    public static void saveRegistrationIdToPreferences(Context context, String token) {
        String message = "Saving FCM id to preferences: " + token;
        SharedPreferences preferences = context.getSharedPreferences("c2dmPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registrationKey", token);
        editor.commit();
    }
}
