package com.tellaza.defa.utility;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.tellaza.defa.R;

/**
 * The channel APIs only exist from API 26. initChannels checks the version at runtime before using
 * them.
 */
@TargetApi(Build.VERSION_CODES.O)
public final class NotificationUtils {


	//region Public utility methods

	private static void initChannel(NotificationManager mNotificationManager, String name, int importance, boolean enableShowBadge, boolean enableLight, boolean enableVibration, boolean setSound, Uri sound) {
		// The "com.tellaza.defa.channel" prefix must match the one in builder(), or notifications
		// target a channel that does not exist.
		String id = "com.tellaza.defa.channel" + name;

		// if already created
		if (mNotificationManager.getNotificationChannel(id) != null) {
			return;
		}

		// Settings only apply the first time a channel is created. After that the early return
		// skips them.
		NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);

		// Configure the notification notificationChannel.
		notificationChannel.setShowBadge(enableShowBadge); // set false if you don't want the dots on the notification icon
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // set how the notification shows on lockscreen
		notificationChannel.enableLights(enableLight);// Set the notification LED blink if you want it to blink
		notificationChannel.enableVibration(enableVibration);// Set the notification vibration on/off

		// When setSound is true and sound is null, the channel has no sound. Silent and Vibration
		// rely on this, while General keeps the default sound.
		if (setSound) {
			notificationChannel.setSound(sound, null);
		}

		mNotificationManager.createNotificationChannel(notificationChannel);
	}

	public static boolean initChannels(Context context) {
		// Below API 26 nothing is created and false is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return false;
		}

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationUtils.initChannel(mNotificationManager, "Silent", NotificationManager.IMPORTANCE_DEFAULT, false, false, false, true, null);

		NotificationUtils.initChannel(mNotificationManager, "Vibration", NotificationManager.IMPORTANCE_HIGH, true, true, true, true, null);

		NotificationUtils.initChannel(mNotificationManager, "General", NotificationManager.IMPORTANCE_HIGH, true, true, true, false, null);

		Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.alarm2);

		NotificationUtils.initChannel(mNotificationManager, "Alarm", NotificationManager.IMPORTANCE_HIGH, true, true, true, true, sound);

		return true;
	}

	/**
	 * The channel must be one of the names passed to initChannel: Silent, Vibration, General or
	 * Alarm.
	 */
	public static Notification.Builder builder(Context context, String channel) {
		return new Notification.Builder(context, "com.tellaza.defa.channel" + channel);
	}

	//endregion
}
