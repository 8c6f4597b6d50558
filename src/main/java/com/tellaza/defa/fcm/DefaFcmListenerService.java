/*
 * Turns each incoming push message into one system notification that opens the web view screen
 * when tapped. onCreate gets the notification manager and records whether channels were set up,
 * and that flag picks one of two paths in onMessageReceived. With channels, the notification shows
 * only the latest content. Without them, the new content is put in front of a '#'-joined history
 * kept under 'prefs_alerts', and getNotification shows that history as inbox lines. Both paths
 * copy the data payload into a Bundle that supplies the text, the badge number and the tap intent,
 * and both post under id 0, so a new message replaces the one shown before.
 */
package com.tellaza.defa.fcm;

import com.tellaza.defa.utility.NotificationUtils;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.utility.Preferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class DefaFcmListenerService extends FirebaseMessagingService {
    public static final String TAG = DefaFcmListenerService.class.getSimpleName();
    /**
     * Set once in onCreate from the channel setup result and read on every message to choose the
     * builder path.
     */
    public boolean useChannels = false;
    public NotificationManager manager;
    public Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        useChannels = NotificationUtils.initChannels(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Received message from: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Assigned here because getNotification, called later in this method, reads its shared
        // preferences, so it must be set before that call.
        preferences = Preferences.getInstance(this);

        if (remoteMessage.getData() == null)
            return;

        // Payload values are strings, so copying them into a Bundle lets the same keys reach the
        // activity as intent extras and be read back by getMessage and the badge parsing.
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
            extras.putString(entry.getKey(), entry.getValue());

        if (useChannels) {
            Notification.Builder builder = NotificationUtils.builder(this, "General")
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(getString(R.string.application_name))
                    .setContentText(getMessage(extras))
                    .setContentIntent(getPendingIntent(extras));

            // The badge defaults to 1, and a missing or non-numeric 'badge_count' keeps it: '5'
            // gives 5, and 'five' or no key gives 1.
            String countString = extras.getString("badge_count");
            int count = 1;
            if (countString != null)
                try {
                    count = Integer.parseInt(countString);
                } catch (Exception ignore) {
                }

            builder.setNumber(count);
            builder.setAutoCancel(true);

            // Id 0 is fixed, so each message replaces the notification already shown instead of
            // adding another.
            manager.notify(0, builder.build());
        } else {
            String newMessage = getMessage(extras);
            String storedMessages = Preferences.DEFAULT_STRING;
            SharedPreferences sharedPreferences = preferences.sharedPreferences;
            if (sharedPreferences != null) {
                storedMessages = sharedPreferences.getString("prefs_alerts", storedMessages);
            }
            // Newest entry goes first: with 'b#a' stored and a new 'c', the saved value becomes
            // 'c#b#a'. A message without 'content' adds the literal 'null', which getNotification
            // skips.
            String notificationMessage = newMessage + "#" + storedMessages;
            preferences.addOrUpdateString("prefs_alerts", notificationMessage);
            manager.notify(0, getNotification(extras));
        }
    }

    public final PendingIntent getPendingIntent(Bundle extras) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and together with
        // CLEAR_TASK it makes the activity the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtras(extras);
        // These two flags travel with the payload extras so the opened screen can act on them.
        intent.putExtra("extra_clear_notifications", true);
        intent.putExtra("extras_go_to_alerts", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap carries the latest message's payload.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onNewToken(String token) {
        FcmManager.saveRegistrationIdToPreferences(getApplicationContext(), token);
    }

    /**
     * Returns null when the payload has no 'content' key.
     */
    public final String getMessage(Bundle extras) {
        return extras.getString("content");
    }

    public Notification getNotification(Bundle extras) {
        // The null channel id is used on the path without channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
        builder.setSmallIcon(R.drawable.ic_stat_notify);
        builder.setContentTitle(this.getString(R.string.application_name));
        builder.setTicker(getMessage(extras));
        builder.setContentText(getMessage(extras));
        builder.setContentIntent(getPendingIntent(extras));

        String countString = extras.getString("badge_count");
        int count = 1;
        if (countString != null)
            try {
                count = Integer.parseInt(countString);
            } catch (Exception ignore) {
            }

        builder.setNumber(count);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(this.getString(R.string.application_name));
        String message = Preferences.DEFAULT_STRING;
        SharedPreferences sharedPreferences = preferences.sharedPreferences;
        if (sharedPreferences != null) {
            message = sharedPreferences.getString("prefs_alerts", message);
        }
        // Starting from an empty array turns the loop into a no-op when nothing is stored.
        String[] arrayMessage = new String[0];
        if (message != null && message.length() > 0) {
            arrayMessage = message.split("#");
        }
        for (String m : arrayMessage) {
            // Skips empty segments and the literal 'null' left by messages without content, so
            // 'c#null#a' gives the lines c and a.
            if (m != null && !m.equals("") && !m.equals("null"))
                inboxStyle.addLine(m);
        }
        builder.setStyle(inboxStyle);
        return builder.build();
    }
}
