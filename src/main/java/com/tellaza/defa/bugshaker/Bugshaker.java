package com.tellaza.defa.bugshaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.util.Log;

import com.tellaza.defa.ApplicationLifeCycleCallback;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.storage.RemoteConfigUpdater;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Implements {@link ShakeDetector.ShakeListener} and controls {@link ShakeDetector} based on a remote config flag
 * and applications' lifecycle.
 *
 */
public class Bugshaker implements ApplicationLifeCycleCallback, ShakeDetector.ShakeListener, RemoteConfigUpdater.RemoteConfigRecipient {
    /**
     * enabled follows the remote flag and foreground follows the app lifecycle. activated records
     * whether the detector was last switched on, so the config handler does not activate it a
     * second time.
     */
    public boolean enabled = false;
    public boolean foreground = false;
    public boolean activated = false;

    public DEFALinkApplication application;
    public ShakeDetector shakeDetector;
    public CompositeDisposable disposable = new CompositeDisposable();

    public Bugshaker(DEFALinkApplication application) {
        this.application = application;
        //create shake detector
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // The detector casts its listener back to Bugshaker to reach the application and
        // onReportClicked, so this must be the listener passed in.
        this.shakeDetector = new ShakeDetector(sensorManager, this);
        //register callbacks
        application.addLifeCycleCallback(this);
        application.addRemoteConfigRecipient(this);
    }

    @Override
    public void didEnterBackground() {
        foreground = false;
        if (activated) {
            //deactivate detector
            shakeDetector.deactivate();
            activated = false;
        }
    }

    @Override
    public void didEnterForeground() {
        foreground = true;
        // The detector only starts here if the flag has already arrived as true. Otherwise
        // onNewConfiguration starts it later.
        if (enabled) {
            //activate detector
            shakeDetector.activate();
            activated = true;
        }
    }

    /**
     * Takes a screenshot of the given activity and opens the report screen with it.
     */
    final void onReportClicked(Activity activity, DialogInterface dialog, int which) {
        // The subscription is kept in disposable so onDestroy can cancel a pending screenshot. A
        // failure is only logged, and no report screen opens.
        disposable.add(ScreenshotProvider.getScreenshotUri(activity)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    Intent intent = new Intent(activity, ReportActivity.class);
                    intent.putExtra("screenshot_uri", uri.toString());
                    activity.startActivity(intent);
                }, e -> Log.e("Shaker", e.getMessage())));
    }

    @Override
    public void onDestroy() {
        // clear, not dispose: the process may outlive its screens, and activate must work again
        // when a new screen comes to the foreground.
        shakeDetector.disposable.clear();
        disposable.clear();
    }

    @Override
    public void onNewConfiguration(FirebaseRemoteConfig remoteConfig) {
        this.enabled = remoteConfig.getBoolean("bugshaker_enabled");
        // The detector runs only while the app is in the foreground and the flag is true. It is
        // switched off as soon as either becomes false.
        if (foreground && enabled && !activated) {
            //activate detector
            shakeDetector.activate();
            activated = true;
        } else if ((!foreground || !enabled) && activated) {
            //deactivate detector
            shakeDetector.deactivate();
            activated = false;
        }
    }
}
