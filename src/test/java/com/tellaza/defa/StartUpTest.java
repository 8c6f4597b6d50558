/*
 * Starts the real application through TestApp.LoggedIn, which stores the stub server's environment
 * and seeded login before onCreate, and checks what start-up built from that storage. The tests
 * then drive the built app: starting the Bluetooth service, life-cycle listeners and logout,
 * parsing the package version name, and Session saving and restoring roles and environment,
 * including the fall-back to the environment in the app's string resources.
 */
package com.tellaza.defa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellaza.defa.activity.splash.SplashScreenActivity;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.model.Environment;
import com.tellaza.defa.utility.Session;
import com.zalsavo.link.client.AutomaticReauthenticationClient;
import com.zalsavo.link.enums.RoleAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;

/** Start-up of the real application with the seeded login stored, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class StartUpTest {
    final DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void startUpBuildsTheAppFromStorage() {
        assertNotNull(Realm.getDefaultInstance());
        assertNotNull(app.repository);
        assertNotNull(app.firebaseAnalytics);
        assertNotNull(app.getAppComponent());
        assertEquals("1.0.0", app.getClientVersion());
        assertEquals(TestApp.server().getBaseUrl(), app.getSession().getEnvironment().getApiBaseUrl());
        assertEquals(TestApp.server().getUser(), app.getSession().getUser().getUsername());
        assertTrue(app.getClient() instanceof AutomaticReauthenticationClient);
        // The push registration key is only expected once the main looper's queued tasks have run.
        ShadowLooper.idleMainLooper();
        assertNotNull(app.getSharedPreferences("c2dmPref", Context.MODE_PRIVATE).getString("registrationKey", null));
        assertEquals("stub", app.firebaseAnalytics.userProperties.get("environment"));
        assertEquals("production", app.firebaseAnalytics.userProperties.get("whitelabel"));
        // With no Bluetooth device stored, start-up starts no service; the lines below store one
        // and expect startForeground to start BluetoothService.
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        // A device made from an empty UnitInfo and given the Bluetooth family and an address-like
        // id is enough for startForeground to start the service.
        Device ble = Device.fromUnitInfo(new com.zalsavo.link.model.UnitInfo());
        ble.setId("AA:BB:CC:DD:EE:01");
        ble.setFamily(Device.BLUETOOTH);
        app.repository.executeTransaction(r -> r.insertOrUpdate(ble));
        app.startForeground();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void foregroundAndBackgroundReachListenersAndLogoutClearsTheLogin() {
        List<String> events = new ArrayList<>();
        // The listener is added before the splash screen is built so the first foreground event is
        // caught; the list records the order of events.
        app.addLifeCycleCallback(new ApplicationLifeCycleCallback() {
            public void didEnterBackground() { events.add("background"); }
            public void didEnterForeground() { events.add("foreground"); }
            public void onDestroy() { events.add("destroy"); }
        });
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(Arrays.asList("foreground"), events);
        assertFalse(app.isInBackground());
        // Pausing and stopping the activity is what moves the app into the background.
        splash.pause().stop();
        assertTrue(app.isInBackground());
        splash.destroy();
        assertEquals(Arrays.asList("foreground", "background", "destroy"), events);

        // Logout clears the client, the user and the stored username but keeps the env_base_url
        // preference, so the environment outlives the login.
        app.logout();
        assertNull(app.getClient());
        assertNull(app.getSession().getUser());
        assertNull(prefs.getString("login_username", null));
        assertEquals(TestApp.server().getBaseUrl(), prefs.getString("env_base_url", null));
    }

    @Test
    public void versionStringKeepsThreeNumbersAndNeedsThem() {
        // setupEnvironmentVariables re-reads the version name edited in the shadow package
        // manager: "2.14.3-beta1" keeps its first three numbers, "2.14.3", while "2.14" has only
        // two and throws.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.14.3-beta1";
        app.setupEnvironmentVariables();
        assertEquals("2.14.3", app.getClientVersion());
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.14";
        assertThrows(RuntimeException.class, app::setupEnvironmentVariables);
    }

    @Test
    public void sessionRestoresRolesAndEnvironmentAndFallsBackToTheBuiltInOne() {
        // Roles are stored as ordinals separated by commas; "1,0," gives role 1 then role 0 in
        // that order, and the trailing comma adds none.
        prefs.edit().putString("login_roles", "1,0,").commit();
        Session s = Session.getInstanceFromStorage(app);
        assertEquals(Arrays.asList(RoleAuthority.values()[1], RoleAuthority.values()[0]), s.getUser().getRoles());
        assertEquals("Stub", s.getEnvironment().getName());
        assertEquals(TestApp.server().getBaseUrl() + "/web/", s.getEnvironment().getWebBaseUrl());

        // Saving with no user and an environment named default with the built-in API url removes
        // env_base_url and writes no password, so restoring falls back to the built-in environment
        // name and url.
        s.setUser(null);
        s.environment = new Environment("default", app.getString(R.string.link_api_url), "http://localhost/", null, null,
                app.getString(R.string.forgot_passwd_url));
        s.saveToStorage(app);
        assertFalse(prefs.contains("env_base_url"));
        assertFalse(prefs.contains("login_password"));
        Session restored = Session.getInstanceFromStorage(app);
        assertEquals(app.getString(R.string.link_api_name), restored.getEnvironment().getName());
        assertEquals(app.getString(R.string.link_api_url), restored.getEnvironment().getApiBaseUrl());
        assertFalse(restored.getUser().hasUsernameAndPassword());
    }
}
