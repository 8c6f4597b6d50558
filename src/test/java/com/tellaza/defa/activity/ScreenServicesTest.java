/*
 * Checks behavior that every screen of the logged-in app shares, run against the stub server: menu
 * navigation, the redirect to the splash screen when no current unit is stored, loadUnit's
 * callbacks with the offline overlay, and runtime permission requests. Tests that need a unit
 * first store the server's PB1 unit as the current unit through storeCurrentUnit. They then build
 * a screen with Robolectric and read which activity it started from the application's shadow.
 */
package com.tellaza.defa.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.splash.SplashScreenActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.pb1.activity.PB1SettingsActivity;
import com.zalsavo.link.model.UnitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** What every screen shares (menus, the splash redirect, the offline overlay, loadUnit, permissions). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class ScreenServicesTest {
    final DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();

    /**
     * Unlike LinkUnit.waitFor, checks the condition before the first idle, then fails after 10
     * seconds of wall time, running queued main-looper tasks and sleeping 20 ms each round.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    void storeCurrentUnit(int id) throws Exception {
        // loadUnits is called directly on the test thread; an id not among the returned units
        // stores nothing and leaves the current unit as it was.
        for (UnitInfo u : app.getUserService().loadUnits()) {
            if (u.getUnitId() == id) ((DaggerAppComponent) app.getAppComponent()).providePreferenceRepositoryProvider.get().putCurrentUnit(u);
        }
    }

    String nextStarted() {
        // Taking the next started activity removes it from the shadow's queue, so each call sees
        // only what was started since the last one, and null means nothing was.
        Intent i = Shadows.shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void screenMenusNavigate() throws Exception {
        storeCurrentUnit(TestApp.server().getPb1UnitId());
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // With a current unit stored, the screen stays instead of redirecting to the splash
        // screen.
        assertNull(nextStarted());
        Shadows.shadowOf(screen).clickMenuItem(R.id.pb1_menu_settings);
        assertEquals(PB1SettingsActivity.class.getName(), nextStarted());
        // Opening PB1 settings from the menu also finishes the screen that opened it.
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Shadows.shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(WebViewActivity.class.getName(), nextStarted());
    }

    @Test
    public void aScreenWithoutClientOrUnitReturnsToTheSplash() {
        // No current unit is stored in this test, so building the screen already starts the splash
        // screen.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), nextStarted());
        screen.startDashboard();
        assertEquals(WebViewActivity.class.getName(), nextStarted());
        app.logout();
        Robolectric.buildActivity(EnvironmentSwitchActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("com.tellaza.defa://environment?name=x"))).setup();
        // After logout, the environment-switch screen starts no splash redirect, unlike
        // BaseActivity above.
        assertNotEquals(SplashScreenActivity.class.getName(), nextStarted());
    }

    @Test
    public void loadUnitSelectsTheLastUnitAndAnOfflineUnitShowsTheOverlay() throws Exception {
        int pb1 = TestApp.server().getPb1UnitId();
        storeCurrentUnit(pb1);
        PB1DashboardActivity dashboard = Robolectric.buildActivity(PB1DashboardActivity.class, new Intent(app, PB1DashboardActivity.class)).setup().get();
        View overlay = dashboard.findViewById(R.id.error_overlay);
        // last_unit_id names the unit that loadUnit is expected to pick.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("last_unit_id", String.valueOf(pb1)).commit();
        List<String> results = new ArrayList<>();
        BaseActivity.OnUnitLoadCallback callback = new BaseActivity.OnUnitLoadCallback() {
            public void onUnitLoadStart() { }
            public void onUnitLoadComplete() { }
            public void onUnitLoadSuccess() { results.add("success"); }
            public void onUnitLoadFail() { results.add("fail"); }
            public void onAuthFail() { results.add("auth"); }
        };
        dashboard.loadUnit(callback);
        // The wait ends on any callback and only the first result is asserted, so a failure shows
        // up as the wrong word rather than a timeout.
        waitFor(() -> !results.isEmpty());
        assertEquals("success", results.get(0));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // The server is static and shared with later tests, so the finally block puts the unit
        // back online even when the wait times out.
        TestApp.server().setUnitOnline(pb1, false);
        try {
            results.clear();
            dashboard.loadUnit(callback);
            waitFor(() -> !results.isEmpty());
        } finally {
            TestApp.server().setUnitOnline(pb1, true);
        }
        assertEquals("fail", results.get(0));
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void runtimePermissionsAreAskedAndTheirAnswerReachesTheScreen() throws Exception {
        int pb1 = TestApp.server().getPb1UnitId();
        storeCurrentUnit(pb1);
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        screen.checkReadPhoneStatePermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        ShadowLooper.idleMainLooper();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2c0a9e41d7b3c8");
        String token = app.getSharedPreferences("c2dmPref", 0).getString("registrationKey", null);
        // The permission is granted in the shadow before the result is delivered; the registration
        // key read from c2dmPref is then expected among the server's push tokens for the PB1 unit.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> TestApp.server().getPushTokens(pb1).containsValue(token));

        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        List<Boolean> answers = new ArrayList<>();
        // The portal's requestPermissions returns a stream that emits the answer, so a denied
        // result gives a single false.
        portal.requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(answers::add);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, Shadows.shadowOf(portal).getLastRequestedPermission().requestedPermissions[0]);
        portal.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), answers);
    }
}
