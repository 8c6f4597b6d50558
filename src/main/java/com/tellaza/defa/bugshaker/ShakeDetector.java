/*
 * Turns accelerometer readings into a shake event that shows a report dialog on the current
 * activity. onSensorChanged pushes each reading into a PublishSubject. activate registers the
 * listener and subscribes a pipeline that keeps strong readings, groups them per second, passes
 * groups of four or more, and then lets one group through per ten seconds. deactivate unregisters
 * the listener and clears the subscription, and Bugshaker's activated flag keeps the two calls
 * alternating so subscriptions do not pile up.
 */
package com.tellaza.defa.bugshaker;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.tellaza.defa.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Detects shake by examining accelerometer input and offers a bug report dialog on the current activity
 * at most every 10 seconds of ongoing shaking. Call {@link #activate()} to allow the detector to start detecting shaking,
 * {@link #deactivate()} otherwise.
 *
 */

public class ShakeDetector implements SensorEventListener, ShakeApi {
    public SensorManager sensorManager;
    public ShakeListener listener;
    /**
     * Holds the pipeline subscription; deactivate clears rather than disposes it, so a later
     * activate can add to it again.
     */
    public final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * A PublishSubject delivers only events sent after subscription, so readings that arrive
     * before activate subscribes are dropped.
     */
    public final PublishSubject<SensorEvent> onSensorChanged = PublishSubject.create();

    public ShakeDetector(SensorManager sensorManager, ShakeListener listener) {
        this.sensorManager = sensorManager;
        this.listener = listener;
    }

    /**
     * Activates shake detection.
     */
    public void activate() {
        // A device without an accelerometer gets no detection at all.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            return;
        }

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        // Example: a second with five readings above 13 m/s² buffers a list of five, which passes
        // isShaking, and qualifying seconds in the next ten seconds are dropped by throttleFirst.
        // buffer emits every second, even an empty list, which isShaking rejects.
        disposable.add(
                onSensorChanged
                        .subscribeOn(Schedulers.computation())
                        .filter(ShakeDetector::isAccelerating)
                        .buffer(1, TimeUnit.SECONDS)
                        .filter(ShakeDetector::isShaking)
                        .throttleFirst(10, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(sensorEvents -> {
                                    Log.d("Shaker", "Shake detected!!");
                                    // The dialog needs Bugshaker's application and
                                    // onReportClicked, so the listener must be a Bugshaker.
                                    Bugshaker bugshaker = (Bugshaker) listener;
                                    // Both the holder and the object its get returns are checked,
                                    // and either one being null skips the dialog.
                                    if (bugshaker.application.getCurrentActivity() != null) {
                                        Activity activity = (Activity) bugshaker.application.getCurrentActivity().get();
                                        if (activity != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle(R.string.shake_detected);
                                            builder.setMessage(R.string.report_a_bug);
                                            builder.setPositiveButton(R.string.report,
                                                    (dialog, which) -> bugshaker.onReportClicked(activity, dialog, which));
                                            // With a null listener the cancel button only
                                            // dismisses the dialog.
                                            builder.setNegativeButton(bugshaker.application.getString(R.string.cancel), null);
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        }
                                    }
                                },
                                throwable -> {
                                }));

        Log.d("Shaker", "Bugshaker activated!");
    }

    /*
    Deactivates shake detection.
     */
    public void deactivate() {
        // Without an accelerometer activate registered nothing, so there is nothing to undo.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            return;
        }

        Log.d("Shaker", "Bugshaker deactivated!");
        sensorManager.unregisterListener(this);
        disposable.clear();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onSensorChanged.onNext(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /** Acceleration above 13 m/s/s (gravity is about 9.8) counts as a jolt. */
    static boolean isAccelerating(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Squared magnitude is compared with 169 to avoid a square root. E.g. (9, 9, 5) gives 81 +
        // 81 + 25 = 187 > 169, a jolt, while a phone at rest gives about 96.
        return x * x + y * y + z * z > 13 * 13;
    }

    /** A shake is at least four jolts within one window. */
    static boolean isShaking(List<SensorEvent> events) {
        // Four or more jolts in one one-second buffer make a shake; three do not.
        return events.size() >= 4;
    }

    /**
     * Marker type with no methods; the pipeline casts the listener to Bugshaker to use it.
     */
    public interface ShakeListener {
    }
}
