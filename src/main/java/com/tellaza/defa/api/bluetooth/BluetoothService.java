/*
 * Hosts the Bluetooth stack on its own handler thread. onCreate starts the thread, builds the
 * dependency graph there, and gives each registered lifecycle callback a scheduler bound to that
 * thread. onDestroy posts the callbacks' teardown to the same thread before stopping it. Clients
 * bind to reach the service directly, onStartCommand may move it to the foreground, and
 * showNotification turns a device alarm into a system notification plus, when the app is visible,
 * a dialog.
 */
package com.tellaza.defa.api.bluetooth;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import com.tellaza.defa.utility.NotificationUtils;

import androidx.core.app.NotificationCompat;

import com.tellaza.defa.AppComponent;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.bluetooth.model.Alarm;
import com.tellaza.defa.bugshaker.Journal;
import com.tellaza.defa.futura2.activity.dashboard.Futura2DashboardActivity;
import com.tellaza.defa.model.Device;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Service hosting the Bluetooth components on a dedicated handler thread.
 */

public class BluetoothService extends Service {

    /**
     * Implemented by components that must start and stop with the service; onCreate receives the
     * Bluetooth-thread scheduler.
     */
    public interface ServiceLifecycleCallback {
        void onCreate(Scheduler scheduler);
        void onDestroy();
    }

    /**
     * Set from notification-channel setup in onStartCommand, and picks the channel-based or the
     * builder-based notification path.
     */
    public boolean useChannels;
    public BluetoothComponent bluetoothComponent;
    public HandlerThread bluetoothHandler;
    public Scheduler bluetoothScheduler;
    public final IBinder binder = new LocalBinder();
    /**
     * The factories fill this list while the graph is built, and the onCreate and onDestroy tasks
     * iterate it, all on the Bluetooth thread.
     */
    public final List<ServiceLifecycleCallback> callbacks = new ArrayList<>();

    public void addLifecycleCallback(ServiceLifecycleCallback callback) {
        callbacks.add(callback);
    }

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The thread is only created here; it gets a looper once onCreate starts it.
     */
    public BluetoothService() {
        bluetoothHandler = new HandlerThread("com.tellaza.defa.bluetooth");
        useChannels = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothHandler.start();
        // The scheduler can only be made after start, because getLooper waits until the thread has
        // a looper.
        bluetoothScheduler = AndroidSchedulers.from(bluetoothHandler.getLooper());
        // Graph building and the callbacks run as one task on the Bluetooth thread, so each
        // callback's onCreate runs after all factories have registered.
        bluetoothScheduler.scheduleDirect(() -> {
            DaggerBluetoothComponent.Builder builder = new DaggerBluetoothComponent.Builder();
            builder.bluetoothModule = new BluetoothModule(BluetoothService.this);
            AppComponent appComponent = ((DEFALinkApplication) getApplication()).getAppComponent();
            // The application must have built its own component first; otherwise this task fails
            // with NullPointerException on the Bluetooth thread.
            if (appComponent == null) {
                throw new NullPointerException();
            }
            builder.appComponent = appComponent;
            if (builder.bluetoothModule == null) {
                throw new IllegalStateException(BluetoothModule.class.getCanonicalName() + " must be set");
            }
            if (builder.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            bluetoothComponent = new DaggerBluetoothComponent(builder);
            // Creating the API registers the controllers as lifecycle callbacks
            BluetoothApi api = ((DaggerBluetoothComponent) bluetoothComponent).provideBluetoothApiProvider.get();
            // Calls onCreate on the callbacks registered during the get above, in order: receiver,
            // devices, scanner, then firmware-upgrade controller.
            for(ServiceLifecycleCallback callback : callbacks) {
                callback.onCreate(bluetoothScheduler);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The task is posted before quitSafely, so it is already due and still runs before the
        // looper stops.
        bluetoothScheduler.scheduleDirect(() -> {
            for(ServiceLifecycleCallback callback : callbacks) {
                callback.onDestroy();
            }
            Journal.log("Calling destroy on modules");
        });
        super.onDestroy();
        Journal.log("Quiting handler thread");
        bluetoothHandler.quitSafely();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on each start command. When channels are in use the service goes foreground with
        // notification id 1, and START_STICKY asks the system to restart it after it is killed.
        useChannels = NotificationUtils.initChannels(this);
        if (useChannels) {
            Intent hubStatusIntent = new Intent(this, WebViewActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, hubStatusIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = NotificationUtils.builder(this, "Silent")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.bluetooth_notification_message))
                    .setContentText(getString(R.string.tap_to_see_hub_status))
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(1, notification);
        }
        return START_STICKY;
    }

    public void showNotification(Device device, Alarm alarm) {
        Intent intent = new Intent(this, Futura2DashboardActivity.class);
        intent.putExtra("KEY_MAC_ADDRESS", device.getId());
        // Using the hash of the device id as the request code gives each device its own dashboard
        // PendingIntent, so one alarm does not reuse another device's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, String.valueOf(device.getId()).hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        if(notificationManager == null) {
            return;
        }

        int type = alarm.getType();
        // Collects every Alarm.Type that hasValue reports as set in the alarm's type. The first
        // match in declaration order decides whether the alarm is an emergency, and no match means
        // it is not.
        List<Alarm.Type> matchingTypes = Observable.fromArray(Alarm.Type.values())
                .filter(t -> Alarm.Type.hasValue(type, t))
                .toList()
                .blockingGet();
        boolean isEmergency = false;
        if (!matchingTypes.isEmpty()) {
            isEmergency = matchingTypes.get(0).emergency;
        }
        // The id is 10 plus the alarm type; for example, type 3 gives 13. A new alarm of the same
        // type therefore replaces the earlier notification, whichever device raised it.
        int notification = 10 + alarm.getType();
        if(useChannels) {
            Notification notObj = NotificationUtils
                    .builder(this, isEmergency ? "Alarm" : "Vibration")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(alarm.getHeadline())
                    .setContentText(alarm.getMessage())
                    .setContentIntent(pendingIntent)
		            .setAutoCancel(true)
                    .build();
            notificationManager.notify(notification, notObj);
        } else {
            // Without channels the sound is set on each notification, and only for emergencies.
            // The URI points at the app's raw alarm resource.
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.alarm);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(alarm.getHeadline());
            builder.setContentText(alarm.getMessage());
            builder.setContentIntent(pendingIntent);
	        builder.setAutoCancel(true);
            builder.setSound(isEmergency ? uri : null);

            notificationManager.notify(notification, builder.build());
        }

        DEFALinkApplication application = (DEFALinkApplication) getApplication();
        // The dialog needs a foreground context. Its OK button cancels the matching notification
        // by the same id.
        if (!application.isInBackground() && DEFALinkApplication.mContext != null) {
            // Shown from the main thread: this method runs on the Bluetooth thread.
            AndroidSchedulers.mainThread().scheduleDirect(() -> new AlertDialog.Builder(DEFALinkApplication.mContext)
                    .setTitle(alarm.getHeadline())
                    .setMessage(alarm.getMessage())
                    .setNeutralButton(getString(R.string.ok), (dialogInterface, which) -> {
                        notificationManager.cancel(notification);
                    })
                    .create().show());
        }
    }
}
