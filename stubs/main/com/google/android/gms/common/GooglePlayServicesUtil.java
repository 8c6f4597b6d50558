// Stand-in for Play services' GooglePlayServicesUtil (play-services-base): availability via the
// GoogleApiAvailability stand-in (present), error dialog for user-resolvable codes.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /** Null when the code needs no dialog or the user cannot resolve it. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        GoogleApiAvailabilityLight light = GoogleApiAvailabilityLight.getInstance();
        if (!light.isUserResolvableError(errorCode)) return null;
        Intent fix = light.getErrorResolutionIntent(activity, errorCode, "d");
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("Google Play services").setMessage(light.getErrorString(errorCode));
        if (fix != null) b.setPositiveButton(android.R.string.ok, (d, w) -> activity.startActivityForResult(fix, requestCode));
        return b.create();
    }
}
