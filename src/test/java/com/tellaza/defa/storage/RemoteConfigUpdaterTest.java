/*
 * Checks that the shake-to-report feature follows a remote config flag that is read again each
 * time the app returns to the foreground. Registration of the feature's accelerometer listener
 * shows whether it is on, and it is always removed in the background. `background` and
 * `foreground` step a web view activity through its lifecycle, which drives this.
 */
package com.tellaza.defa.storage;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RemoteConfigUpdaterTest {
    /**
     * The test's application, cast so that its `bugshaker` field can be reached.
     */
    private final DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
    private ActivityController<WebViewActivity> portal;

    @After
    public void tearDown() {
        // Clears the published flag so the next test starts from the app's default value again.
        FirebaseRemoteConfig.publish("bugshaker_enabled", null);
    }

    private void background() {
        portal.pause().stop();
    }

    private void foreground() {
        portal.restart().resume();
        // Idling the main looper lets the config fetch and any listener registration started on
        // resume finish before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everyReturnToForegroundFetchesConfigThatSwitchesBugshaker() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        // An accelerometer is added so that the shake detector has a sensor to register on.
        // Without it, `hasListener` would be false whatever the flag says.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        portal = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        assertFalse("off by the app's defaults", sensors.hasListener(app.bugshaker.shakeDetector));

        // A newly published value takes effect only at the next return to the foreground, which is
        // why a background and foreground cycle follows.
        FirebaseRemoteConfig.publish("bugshaker_enabled", "true");
        background();
        foreground();
        assertTrue(sensors.hasListener(app.bugshaker.shakeDetector));
        background();
        // In the background the listener is gone even though the flag is still "true". It comes
        // back on the next foreground.
        assertFalse("off in the background", sensors.hasListener(app.bugshaker.shakeDetector));
        foreground();
        assertTrue(sensors.hasListener(app.bugshaker.shakeDetector));

        FirebaseRemoteConfig.publish("bugshaker_enabled", "false");
        background();
        foreground();
        assertFalse(sensors.hasListener(app.bugshaker.shakeDetector));
    }
}
