package com.tellaza.defa.futura2;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.futura2.activity.alerts.Futura2AlertsActivity;
import com.tellaza.defa.futura2.activity.dashboard.Futura2DashboardActivity;
import com.tellaza.defa.futura2.activity.settings.Futura2SettingsActivity;
import com.tellaza.defa.futura2.fragment.batteryStatus.WarmUpBatteryStatusFragment;
import com.tellaza.defa.futura2.fragment.generalStatus.WarmUpStatusFragment;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;

import defa.ble.BleUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth unit's screens, opened the way their openers open them, against the stand-in unit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class Futura2ScreensTest {
    Application app;
    BleUnit unit;
    BluetoothService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        unit = BleUnit.install(app);
        unit.put(BleUnit.MODE, 2, 1);
        // Stored as pairing stores it (DevicesController.saveDevice -> DeviceRepository.save); the service reconnects it.
        repo().save(new Device(unit.address, 110, unit.name, "BLUETOOTH", unit.serialNumber(), true, false, 2, 123, 14,
                true, 2, true, false, false, -5.5f, 12.5f, false, 0L, unit.getString(BleUnit.WEEKLY1),
                unit.getString(BleUnit.WEEKLY2), false, false, 0, 0, null));
        waitFor(() -> stored() != null);
        service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.binder);
        waitFor(() -> service.bluetoothComponent != null && api().devicesController.devices.containsKey(unit.address)
                && !stored().isOffline());
    }

    @After
    public void tearDown() {
        unit.close();
    }

    static void waitFor(BooleanSupplier condition) {
        long t0 = System.currentTimeMillis(); StackTraceElement at = new Throwable().getStackTrace()[1];
        try { waitFor0(condition); } finally { System.err.println("WAIT " + at + " " + (System.currentTimeMillis() - t0)); }
    }
    static void waitFor0(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    DeviceRepository repo() {
        return ((DaggerAppComponent) ((DEFALinkApplication) app).getAppComponent()).provideDeviceRepository();
    }

    Device stored() {
        return repo().where().equalTo("id", unit.address).findFirst();
    }

    BluetoothApi api() {
        return ((DaggerBluetoothComponent) service.bluetoothComponent).provideBluetoothApiProvider.get();
    }

    Futura2DashboardActivity openDashboardFromPortal() {
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        waitFor(() -> portal.presenter != null && portal.presenter.view != null);
        portal.presenter.javascriptInterface.openBleUnit(unit.serialNumber());
        waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
        Intent open = shadowOf(portal).getNextStartedActivity();
        assertEquals(unit.address, open.getStringExtra("KEY_MAC_ADDRESS"));
        Futura2DashboardActivity dashboard = Robolectric.buildActivity(Futura2DashboardActivity.class, open).setup().get();
        waitFor(() -> dashboard.presenter != null && dashboard.warmUpPanel.adapter.getItemCount() == 2);
        return dashboard;
    }

    @Test
    public void dashboardShowsUnitAndWritesWarmUpAndPickups() {
        Futura2DashboardActivity dashboard = openDashboardFromPortal();
        assertEquals(1, dashboard.warmUpPanel.slider.getState());
        WarmUpStatusFragment status = (WarmUpStatusFragment) dashboard.adapter.getItem(0);
        WarmUpBatteryStatusFragment battery = (WarmUpBatteryStatusFragment) dashboard.adapter.getItem(1);
        waitFor(() -> status.presenter != null && battery.presenter != null);
        assertEquals(unit.name, status.binding.tvCarAlias.getText().toString());
        assertTrue(status.binding.outsideTemp.getText().toString().startsWith("-5"));
        assertEquals(View.VISIBLE, status.binding.cablePlugged.getVisibility());
        assertEquals(View.VISIBLE, status.binding.noNextPickup.getVisibility());
        assertEquals("12.5V", battery.tvBatteryVolt.getText().toString());
        unit.change(BleUnit.BATTERY, 1380, 2);
        waitFor(() -> app.getString(R.string.battery_charging).equals(battery.tvBatteryLevel.getText().toString()));

        // warm-up OFF, then ON (the unit is always-on)
        dashboard.warmUpPanel.onStateChanged(2);
        waitFor(() -> unit.getInt(BleUnit.MODE) == 0 && stored().getWarmUpMode() == 0);
        dashboard.warmUpPanel.onStateChanged(0);
        waitFor(() -> unit.getInt(BleUnit.MODE) == 1);
        waitFor(() -> View.VISIBLE == status.binding.warmupStatus.getVisibility());

        // the pickup list: program 1 switched off from its row
        RecyclerView list = dashboard.warmUpPanel.pickupTimesList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ble_switch_button).performClick();
        waitFor(() -> (unit.getString(BleUnit.WEEKLY1).charAt(0) & 1) == 0);
        assertTrue(unit.getString(BleUnit.WEEKLY1).endsWith(" 6 * * 190"));

        // menu to alerts and settings, for the same unit
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_alerts);
        Intent alerts = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Futura2AlertsActivity.class.getName(), alerts.getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_settings);
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Futura2SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(unit.address, settings.getStringExtra("KEY_MAC_ADDRESS"));
    }
}
