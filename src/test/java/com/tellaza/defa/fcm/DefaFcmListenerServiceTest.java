/*
 * Robolectric tests of the push messaging service. Intents shaped like incoming data messages and
 * token refreshes are passed to handleIntent. The posted notification, its channel, badge number
 * and tap target are then read back through the shadow NotificationManager. On API level 25 the
 * notification shows earlier alert texts newest first, and opening the portal empties prefs_alerts
 * and starts the list again. Another test checks that a new token reaches the test server for the
 * selected unit only after the dashboard's phone-state permission is granted.
 */
package com.tellaza.defa.fcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.utility.Preferences;
import com.zalsavo.link.model.UnitInfo;

import defa.server.StubServer;
import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class DefaFcmListenerServiceTest {
    private final DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * This polls in real time for up to ten seconds, idling the main looper between checks,
     * because API calls and registrations finish off the main thread.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * This keeps the latest emitted value and polls until one has arrived, which suits the
     * single-result API calls below.
     */
    static <T> T await(Observable<T> o) {
        AtomicReference<T> r = new AtomicReference<>();
        o.subscribe(r::set, e -> { throw new AssertionError(e); });
        waitFor(() -> r.get() != null);
        return r.get();
    }

    private static Intent message(String content) {
        // The badge count is sent as the text "3" and read back as the notification number 3.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("badge_count", "3");
        // A null content leaves the extra out, to check that a message with no text adds no line.
        return content == null ? i : i.putExtra("content", content);
    }

    /** Opens what tapping the notification opens. */
    private Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Setting up the opened portal runs its startup, which is what empties the alert history
        // in the inbox test.
        Robolectric.buildActivity(WebViewActivity.class, next).setup();
        return next;
    }

    @Test
    public void dataMessageNotifiesOnChannelAndTapOpensPortal() throws Exception {
        DefaFcmListenerService service = Robolectric.setupService(DefaFcmListenerService.class);
        service.handleIntent(message("Heater started"));
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("com.tellaza.defa.channelGeneral", n.getChannelId());
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals("Heater started", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, n.number);
        assertTrue(tap(n).getBooleanExtra("extras_go_to_alerts", false));
    }

    @Test
    public void belowOreoInboxShowsHistoryNewestFirstUntilPortalOpens() throws Exception {
        // Only the service's creation sees API level 25. The finally block restores 35 even if
        // creation throws, so later code runs at the normal level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        DefaFcmListenerService service;
        try {
            service = Robolectric.setupService(DefaFcmListenerService.class);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        service.handleIntent(message("A"));
        service.handleIntent(message(null));
        service.handleIntent(message("B"));
        Notification n = shadowOf(manager).getNotification(0);
        // The message with no content adds no line, so only B and A remain, newest first.
        assertEquals(Arrays.asList("B", "A"), lines(n));
        tap(n);
        assertEquals("", Preferences.getInstance(app).sharedPreferences.getString("prefs_alerts", null));
        service.handleIntent(message("C"));
        // After the portal has been opened, the list starts again with just the next message.
        assertEquals(Arrays.asList("C"), lines(shadowOf(manager).getNotification(0)));
    }

    private static List<String> lines(Notification n) {
        return Arrays.asList(Arrays.stream(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(CharSequence::toString).toArray(String[]::new));
    }

    @Test
    public void newTokenIsRegisteredWithUnitAfterPhoneStatePermission() {
        DefaFcmListenerService service = Robolectric.setupService(DefaFcmListenerService.class);
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        // The token is recorded under this Android ID, which is the key looked up in the test
        // server's push tokens.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        CoreLinkApi api = ((DaggerAppComponent) app.getAppComponent()).provideCoreLinkApiProvider.get();
        UnitInfo pb1 = await(api.fetchUnits()).stream().filter(u -> u.unitId == StubServer.PB1_ID).findFirst().get();
        // Selecting the PB1 unit makes it the one the dashboard opens for and registers the token
        // with.
        await(api.selectDevice(pb1));

        ActivityController<PB1DashboardActivity> dashboard = Robolectric.buildActivity(PB1DashboardActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // Until the permission is granted, nothing is registered for this phone.
        assertNull(TestApp.server().getPushTokens(StubServer.PB1_ID).get("phone-1"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Permission is granted in the shadow app first, and then the result callback is delivered
        // by hand, as the system would deliver it.
        dashboard.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "fcm-token-1".equals(TestApp.server().getPushTokens(StubServer.PB1_ID).get("phone-1")));
    }
}
