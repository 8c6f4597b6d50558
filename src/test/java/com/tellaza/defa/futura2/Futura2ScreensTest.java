/*
 * Robolectric tests of the Bluetooth unit's dashboard, pickup-time editor, alerts list and
 * settings screens, built on the stored and connected unit from StoredUnitTestBase. Each screen is
 * reached by following the intent its opener starts: the portal's openBleUnit call, a dashboard
 * menu item, a pickup row, or the alarm notification's content intent. The tests drive views and
 * menus, then poll with waitFor until a change shows both on the unit, read through BleUnit, and
 * in the stored Device, since those writes finish asynchronously. RecyclerViews are measured and
 * laid out by hand so their view holders exist to be clicked.
 */
package com.tellaza.defa.futura2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.bluetooth.model.Alarm;
import com.tellaza.defa.futura2.activity.alerts.Futura2AlertsActivity;
import com.tellaza.defa.futura2.activity.dashboard.Futura2DashboardActivity;
import com.tellaza.defa.futura2.activity.pickuptime.Futura2PickupTimeActivity;
import com.tellaza.defa.futura2.activity.settings.Futura2SettingsActivity;
import com.tellaza.defa.futura2.fragment.batteryStatus.WarmUpBatteryStatusFragment;
import com.tellaza.defa.futura2.fragment.generalStatus.WarmUpStatusFragment;
import com.tellaza.defa.storage.AlertsDBHelper;

import defa.ble.BleUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth unit's screens, opened the way their openers open them, against the stand-in unit. */
public class Futura2ScreensTest extends StoredUnitTestBase {
    Futura2DashboardActivity openDashboardFromPortal() {
        WebViewActivity portal = openPortal();
        // The portal's JavaScript interface opens the unit by serial number, and the started
        // intent must carry the unit's MAC address.
        portal.presenter.javascriptInterface.openBleUnit(unit.serialNumber());
        waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
        Intent open = shadowOf(portal).getNextStartedActivity();
        assertEquals(unit.address, open.getStringExtra("KEY_MAC_ADDRESS"));
        Futura2DashboardActivity dashboard = Robolectric.buildActivity(Futura2DashboardActivity.class, open).setup().get();
        // The dashboard is ready once its presenter exists and both pickup rows are in the
        // adapter.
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
        // Only the prefix is checked, so the assertion does not depend on how the rest of the
        // temperature is formatted.
        assertTrue(status.binding.outsideTemp.getText().toString().startsWith("-5"));
        assertEquals(View.VISIBLE, status.binding.cablePlugged.getVisibility());
        assertEquals(View.VISIBLE, status.binding.noNextPickup.getVisibility());
        // The next pickup is set two hours from now in epoch seconds, which must make the pickup
        // time visible in place of the no-pickup label.
        unit.change(BleUnit.NEXT_PICKUP, (int) (System.currentTimeMillis() / 1000 + 7200), 4);
        waitFor(() -> status.binding.nextPickupTime.getVisibility() == View.VISIBLE);
        // This matches the 12.5 battery voltage in the Device saved in setUp.
        assertEquals("12.5V", battery.tvBatteryVolt.getText().toString());
        unit.change(BleUnit.BATTERY, 1380, 2);
        waitFor(() -> app.getString(R.string.battery_charging).equals(battery.tvBatteryLevel.getText().toString()));

        // warm-up OFF, then ON (the unit is always-on)
        dashboard.warmUpPanel.onStateChanged(2);
        // Slider state 2 must write MODE 0 to the unit, and the stored warm-up mode follows it.
        waitFor(() -> unit.getInt(BleUnit.MODE) == 0 && stored().getWarmUpMode() == 0);
        dashboard.warmUpPanel.onStateChanged(0);
        waitFor(() -> unit.getInt(BleUnit.MODE) == 1);
        waitFor(() -> View.VISIBLE == status.binding.warmupStatus.getVisibility());

        // the pickup list: program 1 switched off from its row
        RecyclerView list = dashboard.warmUpPanel.pickupTimesList;
        // A 1000 by 1000 layout gives the list room to bind its first rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ble_switch_button).performClick();
        // Switching program 1 off must clear bit 0 of the first character of WEEKLY1.
        waitFor(() -> (unit.getString(BleUnit.WEEKLY1).charAt(0) & 1) == 0);
        // The hour and days part of the program is checked after the switch.
        assertTrue(unit.getString(BleUnit.WEEKLY1).endsWith(" 6 * * 190"));

        // menu to alerts and settings, for the same unit
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_alerts);
        Intent alerts = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Futura2AlertsActivity.class.getName(), alerts.getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_settings);
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Futura2SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings must open for the same MAC address as the dashboard.
        assertEquals(unit.address, settings.getStringExtra("KEY_MAC_ADDRESS"));
    }

    @Test
    public void editPickupTimeWritesProgramTwoAndReturnsToDashboard() {
        Futura2DashboardActivity dashboard = openDashboardFromPortal();
        dashboard.warmUpPanel.edit.performClick();
        RecyclerView list = dashboard.warmUpPanel.pickupTimesList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.presetListlayout).performClick();
        Intent edit = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Futura2PickupTimeActivity.class.getName(), edit.getComponent().getClassName());
        // Row 1 opens the editor for index 1, which saving writes as WEEKLY2.
        assertEquals(1, edit.getIntExtra("pickup_time_index", -1));

        Futura2PickupTimeActivity editor = Robolectric.buildActivity(Futura2PickupTimeActivity.class, edit).setup().get();
        waitFor(() -> editor.presenter != null);
        editor.timePicker.setCurrentHour(7);
        editor.timePicker.setCurrentMinute(45);
        ((CheckBox) editor.repeatList.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) editor.repeatList.getChildAt(6).findViewById(R.id.checkbox)).setChecked(true);
        editor.preheatSlider.setState(3);
        shadowOf(editor).clickMenuItem(R.id.save);
        waitFor(editor::isFinishing);
        // disabled (as it was), preheat 3, 7:45 on Monday and Sunday
        assertEquals((char) 6 + "45 7 * * 131", unit.getString(BleUnit.WEEKLY2));
        // The stored Device must hold exactly the program text written to the unit.
        assertEquals(unit.getString(BleUnit.WEEKLY2), stored().getWeeklyProgram2());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(Futura2DashboardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("FROM_PICKUP_VIEW", false));
        // CLEAR_TOP sends the user back to the existing dashboard, and FROM_PICKUP_VIEW marks
        // where the return came from.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The dashboard must reload the edited program, shown by its preheat value of 3.
        waitFor(() -> dashboard.warmUpPanel.adapter.pickupTimes.get(1).getPreheating() == 3);
    }

    @Test
    public void alarmsListNewestFirstOldAlertsOnceDeleteAll() {
        // An alert one day old is written straight into the alerts table of AlertsDBHelper, so the
        // list must bring it in once alongside the unit's own alarm.
        ContentValues old = new ContentValues();
        old.put("object_type", "ble");
        old.put("object_id", unit.address);
        old.put("kind", "wup_futuraII");
        old.put("text1", "Old alert");
        old.put("text2", "from the old list");
        old.put("isread", 1);
        old.put("alarm_serverity", 0);
        old.put("timestamp", System.currentTimeMillis() - 86400000L);
        AlertsDBHelper oldAlerts = new AlertsDBHelper(app);
        oldAlerts.getWritableDatabase().insert("alerts", null, old);
        oldAlerts.close();
        long now = System.currentTimeMillis();
        // The alarm time is local time in seconds: epoch seconds plus the zone offset, so in a
        // UTC+1 zone 3600 is added.
        unit.alarm(now / 1000 + TimeZone.getDefault().getOffset(now) / 1000, 2);
        waitFor(() -> stored().getAlarms().size() == 1);

        // the alarm notification opens the dashboard, its menu the alarms list
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The alarm notification is posted under id 12.
        waitFor(() -> notifications.getNotification(12) != null);
        Notification notification = notifications.getNotification(12);
        // The saved intent is what tapping the notification would start, so the dashboard opens as
        // it would from a tap.
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        Futura2DashboardActivity dashboard = Robolectric.buildActivity(Futura2DashboardActivity.class, fromNotification).setup().get();
        waitFor(() -> dashboard.presenter != null && dashboard.warmUpPanel.adapter.getItemCount() == 2);
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_alerts);
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        Futura2AlertsActivity alerts = Robolectric.buildActivity(Futura2AlertsActivity.class, open).setup().get();
        waitFor(() -> alerts.adapter != null);
        // The new alarm is listed first and the older alert second.
        assertEquals(2, alerts.adapter.getItemCount());
        assertEquals(app.getString(R.string.bluetooth_warmupalarm_ignition_title), ((Alarm) alerts.adapter.getItem(0)).getHeadline());
        assertEquals("Old alert", ((Alarm) alerts.adapter.getItem(1)).getHeadline());
        // Opening the list a second time must still leave just two stored alarms, so the older
        // alert is not copied again.
        Robolectric.buildActivity(Futura2AlertsActivity.class, open).setup();
        waitFor(() -> stored().getAlarms().size() == 2);

        shadowOf(alerts).clickMenuItem(R.id.delete_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete all takes effect only after the confirmation dialog's positive button is clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> alerts.adapter.getItemCount() == 0 && stored().getAlarms().isEmpty());
    }

    @Test
    public void settingsShowUnitWriteAliasAndAlwaysOn() {
        Futura2DashboardActivity dashboard = openDashboardFromPortal();
        shadowOf(dashboard).clickMenuItem(R.id.futura2_menu_settings);
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        Futura2SettingsActivity settings = Robolectric.buildActivity(Futura2SettingsActivity.class, open).setup().get();
        waitFor(() -> settings.presenter != null);
        // The hardware, build and API versions are 2, 123 and 14, the values given to the Device
        // saved in setUp.
        assertTrue(settings.binding.hwVersion.getText().toString().contains("2"));
        assertTrue(settings.binding.buildNumber.getText().toString().contains("123"));
        assertTrue(settings.binding.apiVersion.getText().toString().contains("14"));
        assertTrue(settings.binding.serialNumber.getText().toString().contains(unit.serialNumber()));
        assertEquals(unit.name, settings.binding.unitAlias.getText().toString());

        settings.binding.unitAlias.setText("Garage");
        // The store button becomes enabled only after the alias text has changed.
        waitFor(settings.binding.storeUnitAlias::isEnabled);
        settings.binding.storeUnitAlias.performClick();
        waitFor(() -> "Garage".equals(unit.getString(BleUnit.ALIAS)) && "Garage".equals(stored().getAlias()));
        // Once the alias is stored, the button is disabled again.
        assertFalse(settings.binding.storeUnitAlias.isEnabled());

        unit.change(BleUnit.MODE, 1, 1);
        // A mode change made on the unit must reach the stored Device before the always-on switch
        // is clicked.
        waitFor(() -> stored().getWarmUpMode() == 1);
        settings.binding.alwaysOnChecked.performClick();
        // The always-on click must write MODE 3 to the unit.
        waitFor(() -> unit.getInt(BleUnit.MODE) == 3);
        assertFalse(stored().isAlwaysOn());
    }
}
