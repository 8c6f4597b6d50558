/*
 * Runs the Bluetooth service against a simulated unit (BleUnit) in Robolectric and checks what the
 * app stores and shows. The tests cover the foreground start, reconnection, status and alarm
 * notifications, setup retries, removal, and pairing from the portal page. Each test installs a
 * fresh unit. It usually stores the unit as offline, creates the service, and waits until the
 * repository shows the unit online. Every check of state goes through waitFor, because the
 * service's work finishes on other threads and on posted main-looper tasks.
 */
package com.tellaza.defa.api.bluetooth;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.bluetooth.scanner.BluetoothScannerActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.futura2.activity.alerts.Futura2AlertsActivity;
import com.tellaza.defa.futura2.activity.dashboard.Futura2DashboardActivity;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.storage.repository.DeviceRepository;

import defa.ble.BleUnit;
import defa.start.HostTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BluetoothJobsTest {
    Application app;
    /**
     * Installed fresh for each test in setUp and closed in tearDown.
     */
    BleUnit unit;
    /**
     * Set only by createService, so it stays null in tests that never create the service.
     */
    BluetoothService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        unit = BleUnit.install(app);
    }

    @After
    public void tearDown() {
        unit.close();
        // The null check covers tests that finish without creating the service.
        if (service != null) service.onDestroy();
    }

    /**
     * Polls for up to 20 seconds. Each pass first drains the main looper so that posted callbacks
     * have run, then tests the condition, then sleeps 20 ms. The assertion fails with "timed out"
     * only after a false check past the deadline.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    DeviceRepository repo() {
        // Relies on the application being a DEFALinkApplication whose component is the generated
        // Dagger class. The test config supplies TestApp for this.
        return ((DaggerAppComponent) ((DEFALinkApplication) app).getAppComponent()).provideDeviceRepository();
    }

    Device stored(String id) {
        // Returns null when no row has this id, which the removal test waits for.
        return repo().where().equalTo("id", id).findFirst();
    }

    /** The unit as pairing stored it. */
    void storeUnit() {
        Device d = new Device();
        d.setId(unit.address);
        d.setFamily("BLUETOOTH");
        d.setAlias("Bluetooth Hub");
        // The unit starts out offline, so later waits for online state show that the service
        // really connected.
        d.setOffline(true);
        repo().executeTransaction(r -> r.insertOrUpdate(d));
    }

    /** The service as the system creates it for a start or a bind. */
    void createService(Intent start) {
        // A null intent stands for a bind rather than a start.
        service = Robolectric.buildService(BluetoothService.class, start).create().get();
        // Registers the service's binder, so that app code calling bindService receives this same
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.binder);
    }

    void storeUnitAndCreateService() {
        storeUnit();
        createService(null);
        // Returns only once the service has connected and cleared the offline flag.
        waitFor(() -> !stored(unit.address).isOffline());
    }

    @Test
    public void startUpWithStoredUnitStartsForegroundServiceThatFollowsAdapterEvents() {
        storeUnit();
        ((DEFALinkApplication) app).startForeground();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), start.getComponent().getClassName());
        createService(start);
        service.onStartCommand(start, 0, 1);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.bluetooth_notification_message), shadowOf(n).getContentTitle());
        // Tapping the foreground notification opens the portal (WebViewActivity).
        assertEquals(WebViewActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Waits for both the service's Bluetooth component and the link to be ready before the
        // adapter is turned off.
        waitFor(() -> service.bluetoothComponent != null && !stored(unit.address).isOffline());
        unit.setAdapterEnabled(false);
        waitFor(() -> stored(unit.address).isOffline());
    }

    @Test
    public void storedUnitResyncsAfterLinkLossAndAdapterOffOn() {
        storeUnitAndCreateService();
        // The stored temperature is the raw value over 100, so 1234 reads as 12.34.
        unit.put(BleUnit.TEMPERATURE, 1234, 2);
        unit.dropLink();
        // After the dropped link, the value put while connected must reach the store by a resync.
        waitFor(() -> stored(unit.address).getOutsideTemperature() == 12.34f && !stored(unit.address).isOffline());
        unit.setAdapterEnabled(false);
        waitFor(() -> stored(unit.address).isOffline());
        // Changed while the adapter is off, so the value can only arrive through the resync after
        // the adapter comes back on. 1190 reads as 11.9.
        unit.put(BleUnit.BATTERY, 1190, 2);
        unit.setAdapterEnabled(true);
        waitFor(() -> !stored(unit.address).isOffline() && stored(unit.address).getBatteryVoltage() == 11.9f);
    }

    @Test
    public void notificationsUpdateStatusAndNewAlarmIsStoredNotifiedAndShown() {
        storeUnitAndCreateService();
        service.onStartCommand(null, 0, 1);
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Unlike put, change is expected to reach the store without a reconnect. -1525 reads as
        // -15.25.
        unit.change(BleUnit.TEMPERATURE, -1525, 2);
        unit.change(BleUnit.MODE, 3, 1);
        waitFor(() -> stored(unit.address).getOutsideTemperature() == -15.25f && stored(unit.address).getWarmUpMode() == 3);
        long now = System.currentTimeMillis();
        // The alarm time is local wall-clock seconds: UTC milliseconds plus the zone offset,
        // divided by 1000.
        unit.alarm((now + TimeZone.getDefault().getOffset(now)) / 1000, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id (12) is the one this alarm type produces.
        waitFor(() -> shadowOf(nm).getNotification(12) != null);
        assertEquals(1, stored(unit.address).getAlarms().size());
        assertEquals(app.getString(R.string.bluetooth_warmupalarm_ignition_title), stored(unit.address).getAlarms().get(0).getHeadline());
        // The open portal also shows an alert dialog with the same ignition title as the stored
        // alarm's headline.
        assertEquals(app.getString(R.string.bluetooth_warmupalarm_ignition_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // the same alarm from another unit: its notification opens that unit's dashboard
        Device other = new Device();
        other.setId("00:11:22:33:44:55");
        // Calls showNotification directly with a device whose id differs from the stored unit.
        service.showNotification(other, stored(unit.address).getAlarms().get(0));
        // The content intent carries the other device's id, not the unit's, under KEY_MAC_ADDRESS.
        assertEquals(other.getId(), shadowOf(shadowOf(nm).getNotification(12).contentIntent).getSavedIntent().getStringExtra("KEY_MAC_ADDRESS"));
    }

    @Test
    public void alarmsAreDecodedByTypeAndAgeAndOnlyNewOnesNotify() {
        storeUnitAndCreateService();
        service.onStartCommand(null, 0, 1);
        long now = System.currentTimeMillis(), local = (now + TimeZone.getDefault().getOffset(now)) / 1000;
        // Four alarms go in: an all-ones time, type 1 now, type 2 one day (86400 s) old, and type
        // 0 now.
        unit.alarm(0xFFFFFFFFL, 2);
        unit.alarm(local, 1);
        unit.alarm(local - 86400, 2);
        unit.alarm(local, 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the type 0 alarm notifies, under id 10.
        waitFor(() -> shadowOf(nm).getNotification(10) != null);
        assertEquals(app.getString(R.string.bluetooth_warmupalarm_writetrigger_title), shadowOf(shadowOf(nm).getNotification(10)).getContentTitle());
        // Neither the type 1 alarm nor the day-old type 2 alarm produces a notification.
        assertNull(shadowOf(nm).getNotification(11));
        assertNull(shadowOf(nm).getNotification(12));
        // None of the four alarms is stored.
        assertEquals(0, stored(unit.address).getAlarms().size());
    }

    @Test
    public void failedSetupIsClosedAndRetried() {
        // The unit refuses the first four connection attempts.
        unit.refuseConnects = 4;
        storeUnitAndCreateService();
        // connects counts only the accepted attempt, so it ends at 1 while refuseConnects has been
        // used up to 0.
        assertEquals(1, unit.connects);
        assertEquals(0, unit.refuseConnects);
        // Each attempt opens its own GATT, five in all. The first four, the failed ones, must each
        // be closed.
        assertEquals(5, shadowOf(unit.device).getBluetoothGatts().size());
        for (int i = 0; i < 4; i++) assertTrue(shadowOf(shadowOf(unit.device).getBluetoothGatts().get(i)).isClosed());
    }

    @Test
    public void portalRemoveCallForgetsUnitAndUnbonds() {
        storeUnitAndCreateService();
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // The page call needs the presenter's Bluetooth API, which appears only after the portal
        // has set up.
        waitFor(() -> portal.presenter != null && portal.presenter.bluetoothApi != null);
        portal.presenter.javascriptInterface.removeBLEUnit(unit.address);
        // Removal deletes the stored row, ends the link and leaves the device unbonded.
        waitFor(() -> stored(unit.address) == null && !unit.connected() && unit.device.getBondState() == BluetoothDevice.BOND_NONE);
    }

    /** Portal, page login, scan, pair: the unit is saved and the open portal is on top again. */
    WebViewActivity pairFromPortal() throws Exception {
        createService(null);
        WebViewActivity portal = (WebViewActivity) HostTasks.start(new Intent(app, WebViewActivity.class));
        waitFor(() -> portal.presenter != null);
        // Logs in with the test server's credentials as the JSON the page sends.
        portal.presenter.javascriptInterface.login("{\"username\":\"" + TestApp.server().getUser() + "\",\"password\":\""
                + TestApp.server().getPassword() + "\"}");
        // Login is complete once the preferences hold the server's three units.
        waitFor(() -> portal.presenter.preference.getUnits().size() == 3);
        portal.presenter.javascriptInterface.scanForBleUnits("");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        BluetoothScannerActivity scanner = (BluetoothScannerActivity) HostTasks.start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> scanner.adapter != null && scanner.adapter.getCount() > 0);
        // The scanner lists the unit under the serial number it advertises.
        assertEquals(unit.serialNumber(), scanner.adapter.devices.get(0).serialNumber);
        scanner.findViewById(R.id.pair).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // After pairing, the app returns to the existing portal instance instead of creating a new
        // one.
        assertSame(portal, HostTasks.start(shadowOf(app).getNextStartedActivity()));
        waitFor(() -> stored(unit.address) != null && "Bluetooth Hub".equals(stored(unit.address).getAlias()));
        Device d = stored(unit.address);
        assertEquals(unit.serialNumber(), d.getSerialNumber());
        // Pairing writes the stored alias to the unit's alias characteristic.
        assertEquals("Bluetooth Hub", unit.getString(BleUnit.ALIAS));
        // Pairing also sets the unit's clock to within a minute of UTC now.
        assertTrue(Math.abs(unit.getInt(BleUnit.UTC) - System.currentTimeMillis() / 1000) < 60);
        return portal;
    }

    @Test
    public void scanAndPairSavesUnitAndReturnsToTheOpenPortal() throws Exception {
        WebViewActivity portal = pairFromPortal();
        // one portal answers the page: one dashboard a tap; a cancelled scan sends its page home
        portal.presenter.javascriptInterface.openUnitDetail(String.valueOf(TestApp.server().getPb1UnitId()));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Waits one more second so that a late second start would also be queued before the
        // checks.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(PB1DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second poll returning null shows the tap started exactly one dashboard.
        assertNull(shadowOf(app).getNextStartedActivity());
        portal.presenter.javascriptInterface.scanForBleUnits("");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        HostTasks.start(shadowOf(app).getNextStartedActivity()).findViewById(R.id.cancel).performClick();
        // Cancelling the scanner comes back to the same portal.
        assertSame(portal, HostTasks.start(shadowOf(app).getNextStartedActivity()));
        ShadowLooper.idleMainLooper();
        // The portal then tells its page to go home through the "app:home" call.
        assertTrue(shadowOf(portal.webView).getLastEvaluatedJavascript().contains("app:home"));
    }

    @Test
    public void pairedUnitBackInRangeKeepsItsAlarmsAndNotifiesAfterSettingsClose() throws Exception {
        WebViewActivity portal = pairFromPortal();
        // Counts the GATT objects before the unit leaves, so that the reconnect attempt can be
        // seen as a new one.
        int gatts = shadowOf(unit.device).getBluetoothGatts().size();
        unit.setInRange(false);
        // the app's reconnect (autoConnect) is made while the unit is away
        waitFor(() -> stored(unit.address).isOffline() && shadowOf(unit.device).getBluetoothGatts().size() > gatts);
        long away = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > away);
        unit.setInRange(true);
        long back = System.currentTimeMillis();
        waitFor(() -> !stored(unit.address).isOffline());
        // The unit must be back online within 5 seconds of returning to range.
        assertTrue(System.currentTimeMillis() - back < 5000);
        long now = System.currentTimeMillis(), local = (now + TimeZone.getDefault().getOffset(now)) / 1000;
        // The two alarms are two seconds apart, and each one is stored, giving a count of 2.
        unit.alarm(local - 2, 2);
        waitFor(() -> stored(unit.address).getAlarms().size() == 1);
        unit.alarm(local, 2);
        waitFor(() -> stored(unit.address).getAlarms().size() == 2);

        portal.presenter.javascriptInterface.openBleUnit(unit.serialNumber());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Futura2DashboardActivity dashboard = (Futura2DashboardActivity) HostTasks.start(shadowOf(app).getNextStartedActivity());
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_alerts);
        Futura2AlertsActivity alerts = (Futura2AlertsActivity) HostTasks.start(shadowOf(app).getNextStartedActivity());
        // The alerts screen lists both stored alarms.
        waitFor(() -> alerts.adapter != null && alerts.adapter.getItemCount() == 2);
        alerts.onBackPressed();
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_settings);
        HostTasks.start(shadowOf(app).getNextStartedActivity()).onBackPressed();
        // Waits until the application's current context is the dashboard again after the settings
        // screen closes.
        waitFor(() -> DEFALinkApplication.mContext == dashboard);
        unit.alarm(local, 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A type 0 alarm arriving now must still notify under id 10.
        waitFor(() -> shadowOf(nm).getNotification(10) != null);
    }
}
