/*
 * Robolectric tests for the Switchy screens, running against a stub server: accessory pairing and
 * details, the calendar, the zone list and the zone control and edit screens. Each test changes a
 * unit attribute on the stub `ZigBeeUnit`, then calls a service read so that the app's cache picks
 * up the change. It then drives a screen and reads the result back from the unit or the server.
 * Helpers such as `await`, `started` and `awaitTask` let asynchronous reads and writes finish
 * before assertions. `finally` blocks write fixed values back so each test starts from the same
 * unit state.
 */
package com.tellaza.defa.switchy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.splash.SplashScreenActivity;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.model.ListItem;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.model.AccessoryInfoItem;
import com.tellaza.defa.switchy.activity.AccessoriesActivity;
import com.tellaza.defa.switchy.activity.AccessoryInfoActivity;
import com.tellaza.defa.switchy.activity.CalendarActivity;
import com.tellaza.defa.switchy.activity.EditCalendarEventActivity;
import com.tellaza.defa.switchy.activity.ZoneControlActivity;
import com.tellaza.defa.switchy.activity.ZoneEditActivity;
import com.tellaza.defa.switchy.activity.ZonesActivity;
import com.tellaza.defa.switchy.ui.zonecontrol.SliderDialogFragment;
import com.tellaza.defa.switchy.ui.zonecontrol.ZoneControlManualFragment;
import com.tellaza.defa.switchy.ui.zonecontrol.ZoneControlPresetsFragment;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.utility.Dialog;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.model.switchy.Zone;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalsavo.link.model.CalendarEntry;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessDimplex;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessNobo;
import com.zalsavo.link.services.SwitchyService;
import com.zalsavo.link.unit.SwitchyUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.List;
import java.util.function.BooleanSupplier;

import defa.server.StubServer;
import defa.server.ZigBeeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Switchy accessories, calendar and zone screens, reached through the splash with the Switchy unit stored as current. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class SwitchyScreensTest {
    DEFALinkApplication app;

    /**
     * Polls the condition for up to ten seconds, idling the main looper and sleeping 20 ms between
     * checks. A last idle after the condition holds runs any work it posted.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The portal's unit list stored, the Switchy unit as current, then the splash selects it and opens its dashboard. */
    @Before
    public void selectSwitchy() {
        app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
        Dialog.dialog = null; // the progress dialog is static; a screen of an earlier test may have left one
        DaggerAppComponent c = (DaggerAppComponent) app.getAppComponent();
        PreferenceRepository prefs = c.providePreferenceRepositoryProvider.get();
        List<UnitInfo> units = new ArrayList<>();
        // The stub server's unit list is fetched through the app's API client. `fail` is called on
        // error, so a failed fetch ends the test instead of leaving the wait to time out.
        c.provideCoreLinkApiProvider.get().fetchUnits().subscribe(units::addAll, e -> fail(e.toString()));
        await(() -> !units.isEmpty());
        prefs.putUnits(units);
        // Only the unit whose id matches the Switchy id is stored as current. If several matched,
        // the last one would win.
        for (UnitInfo u : units) if (u.getUnitId() == StubServer.SWITCHY_ID) prefs.putCurrentUnit(u);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        List<Intent> started = new ArrayList<>();
        // Started intents are collected until there are at least two. The first must be the
        // Switchy dashboard.
        await(() -> {
            Intent i;
            while ((i = Shadows.shadowOf(splash).getNextStartedActivity()) != null) started.add(i);
            return started.size() >= 2;
        });
        assertEquals(SwitchyDashboardActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    SwitchyUnit unit() { return (SwitchyUnit) app.getUnit(); }

    /**
     * The latest alert dialog, whichever screen showed it.
     */
    static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestDialog(); }

    @Test
    public void accessoriesListedByZoneAndPairedBySerial() {
        AccessoriesActivity a = Robolectric.buildActivity(AccessoriesActivity.class, new Intent(app, AccessoriesActivity.class)).setup().get();
        ListView list = a.accessoriesList;
        // The test waits for both the adapter and the unpaired list, since the unpaired
        // accessory's id is read below.
        await(() -> list.getAdapter() != null && unit().getSwitchyService().getDIYWDUnpairedList() != null);
        int before = unit().getSwitchyService().getDIYWDPairedList().size();
        ListItem header = (ListItem) list.getAdapter().getItem(0);
        assertEquals(ListItem.Type.HEADER, header.type);
        // The list has one header row plus one row for each paired accessory.
        assertEquals(before + 1, list.getAdapter().getCount());
        int unpairedId = unit().getSwitchyService().getDIYWDUnpairedList().get(0).getId();
        try {
            Shadows.shadowOf(a).clickMenuItem(R.id.add);
            ((EditText) dialog().findViewById(R.id.serial_number)).setText("12-345-6");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                    && Shadows.shadowOf(dialog()).getMessage() != null);
            assertEquals(a.getString(R.string.accessory_list_invalid_serial_number_message), Shadows.shadowOf(dialog()).getMessage().toString());
            dialog().dismiss();
            Shadows.shadowOf(a).clickMenuItem(R.id.add);
            ((EditText) dialog().findViewById(R.id.serial_number)).setText(String.valueOf(unpairedId));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> list.getAdapter().getCount() > before + 1);
            boolean found = false;
            for (SbNordicWirelessUnit u : unit().getSwitchyService().getDIYWDPairedList()) found |= u.getId() == unpairedId;
            assertTrue(found);
        } finally {
            // The accessory is unpaired whether or not the assertions passed, so the paired list
            // goes back to its earlier size.
            unpair(unpairedId);
        }
    }

    @Test
    public void accessoryDetailsNoboZoneDimplexTypeAndUnpair() throws Exception {
        ZigBeeUnit zb = TestApp.server().getZigBeeUnit(StubServer.SWITCHY_ID);
        SwitchyService s = (SwitchyService) unit().getSwitchyService();
        s.readDIYWDSensorLists();
        // The current paired and unpaired lists are saved as raw bytes, so that `finally` can
        // write them back after this test replaces the paired list.
        byte[] paired0 = s.zigBeeDataModel.getAttribute(260, 2, 0xFD04, 0).getByteArray();
        byte[] unpaired0 = s.zigBeeDataModel.getAttribute(260, 2, 0xFD04, 1).getByteArray();
        int now = (int) (System.currentTimeMillis() / 1000 - 946684800L);
        // Two 14-byte records, little-endian: a 4-byte id, six single bytes, then a 4-byte
        // timestamp. The timestamp is the current time in the same shifted seconds that other
        // tests use.
        ByteBuffer b = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x01020304).put((byte) 0x11).put((byte) 7).put((byte) 0x2C).put((byte) 0xC8).put((byte) 0x09).put((byte) 0).putInt(now);
        b.putInt(5005).put((byte) 0x11).put((byte) 5).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0).putInt(now);
        zb.setAttribute(260, 2, 0xFD04, 0, b.array());
        try {
            // The id 0x01020304 is shown as the serial "004 003 002 001": its bytes in reverse
            // order, each as three digits. The second record's id is shown as "5005".
            AccessoryInfoActivity nobo = openAccessory("004 003 002 001");
            assertEquals(nobo.getString(R.string.least_device_name_nobo), nobo.getSupportActionBar().getTitle().toString());
            ListView rows = nobo.accessoryInfoList;
            assertEquals(nobo.getString(R.string.accessory_label_last_communication), item(rows, 0).text);
            assertEquals("004 003 002 001", item(rows, 1).detail);
            assertEquals(nobo.getString(R.string.zone_2), item(rows, 2).detail);
            Shadows.shadowOf(rows).performItemClick(2);
            // The zone dialog is a list. Picking position 3 sets the accessory's zone to ZONE_4,
            // and the test waits until the service's paired list reports it.
            Shadows.shadowOf((ListView) Shadows.shadowOf(dialog()).getView()).performItemClick(3);
            await(() -> ((SbWirelessNobo) accessory(0x01020304)).getZone() == SbZone.ZONE_4);

            AccessoryInfoActivity dimplex = openAccessory("5005");
            assertEquals(dimplex.getString(R.string.accessory_dimplex_configuration_digiheat), item(dimplex.accessoryInfoList, 2).detail);
            Shadows.shadowOf(dimplex.accessoryInfoList).performItemClick(2);
            // In the configuration dialog, position 1 selects the ORION type.
            Shadows.shadowOf((ListView) Shadows.shadowOf(dialog()).getView()).performItemClick(1);
            await(() -> ((SbWirelessDimplex) accessory(5005)).getDimplexType() == SbDimplexType.ORION);

            nobo = openAccessory("004 003 002 001");
            Shadows.shadowOf(nobo).clickMenuItem(R.id.unpair);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The test waits until the accessory is gone from the paired list before reopening its
            // details.
            await(() -> accessory(0x01020304) == null);
            // Opened again for the unpaired accessory: the screen closes.
            assertTrue(Robolectric.buildActivity(AccessoryInfoActivity.class, nobo.getIntent()).setup().get().isFinishing());
        } finally {
            zb.setAttribute(260, 2, 0xFD04, 0, paired0);
            zb.setAttribute(260, 2, 0xFD04, 1, unpaired0);
        }
    }

    /** Opens the accessories list, then the details of the row showing this serial, with the intent the row carries. */
    AccessoryInfoActivity openAccessory(String serial) {
        // The row for the serial may appear only after the list's asynchronous load. The adapter
        // is therefore searched again on every poll.
        AccessoriesActivity a = Robolectric.buildActivity(AccessoriesActivity.class, new Intent(app, AccessoriesActivity.class)).setup().get();
        Intent[] open = new Intent[1];
        await(() -> {
            for (int i = 0; a.accessoriesList.getAdapter() != null && i < a.accessoriesList.getAdapter().getCount(); i++) {
                ListItem it = (ListItem) a.accessoriesList.getAdapter().getItem(i);
                // If several rows show the same serial, the last one found is used.
                if (serial.equals(it.detail)) open[0] = it.onSelectIntent;
            }
            return open[0] != null;
        });
        return Robolectric.buildActivity(AccessoryInfoActivity.class, open[0]).setup().get();
    }

    static AccessoryInfoItem item(ListView list, int i) { return (AccessoryInfoItem) list.getAdapter().getItem(i); }

    /**
     * Looks up a paired accessory by id in the service's current list. Returns null once the
     * accessory is no longer paired.
     */
    SbNordicWirelessUnit accessory(long id) {
        for (SbNordicWirelessUnit u : unit().getSwitchyService().getDIYWDPairedList()) if (u.getId() == id) return u;
        return null;
    }

    /** Calendar bit layout: month << 28 | day << 23 | hour << 18 | minute << 12 | in. */
    static long packed(Calendar c, boolean in) {
        // The month is `Calendar.MONTH` plus one, because `Calendar` months start at 0. The casts
        // to long matter for month 8 and above: as an int, 8 << 28 lands in the sign bit and would
        // be negative.
        return (long) (c.get(Calendar.MONTH) + 1) << 28 | (long) c.get(Calendar.DAY_OF_MONTH) << 23
                | c.get(Calendar.HOUR_OF_DAY) << 18 | c.get(Calendar.MINUTE) << 12 | (in ? 1 : 0);
    }

    static Calendar utcDaysAhead(int days, int hour, int minute) {
        // The calendar works in GMT. Seconds and milliseconds are zeroed, so dates built here
        // compare exactly with the minute-resolution dates the unit returns.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Puts the calendar on the unit, then refreshes the app's cache as the dashboard's overview read does. */
    void setCalendar(long... values) throws Exception {
        // Called with no values, this writes an empty calendar, which is how the `finally` blocks
        // clear it.
        JsonObject o = new JsonObject();
        o.addProperty("valueType", 0x1B);
        JsonArray a = new JsonArray();
        for (long v : values) a.add(v);
        o.add("values", a);
        TestApp.server().getZigBeeUnit(StubServer.SWITCHY_ID).setAttribute(260, 2, 0xFD00, 17, o);
        unit().getSwitchyService().readOverview();
    }

    List<CalendarEntry> unitCalendar() throws Exception {
        // The night-mode attributes are read first so the entries come from the unit, not from an
        // earlier cache. They are then sorted by the entries' natural order.
        unit().getSwitchyService().readNightModeAttributes();
        List<CalendarEntry> l = unit().getSwitchyService().getCalendarEntries();
        Collections.sort(l);
        return l;
    }

    @Test
    public void calendarListLimitAndLongPressDelete() throws Exception {
        long[] six = new long[6];
        // Six entries, one to six days ahead at 07:30, with the flag alternating. Six is the limit
        // the add action enforces.
        for (int i = 0; i < 6; i++) six[i] = packed(utcDaysAhead(i + 1, 7, 30), i % 2 == 0);
        setCalendar(six);
        try {
            CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, new Intent(app, CalendarActivity.class)).setup().get();
            assertEquals(6, a.listView.getAdapter().getCount());
            Shadows.shadowOf(a).clickMenuItem(R.id.add);
            assertEquals(String.format(a.getString(R.string.maximum_calendar_entries), 6), ShadowToast.getTextOfLatestToast());
            // When the limit is reached, the add action shows a toast and starts no editor.
            assertNull(Shadows.shadowOf(a).getNextStartedActivity());

            Date second = a.calendarEntries.get(1).getDateTime();
            // A long press on row 0 starts the action mode, and its delete item removes that row.
            // The entries run from day 1 upward, so the earliest remaining entry is the one that
            // was second.
            a.onItemLongClick(a.listView, null, 0, 0);
            a.onActionItemClicked(a.actionMode, new RoboMenuItem(R.id.delete));
            await(() -> a.listView.getAdapter().getCount() == 5);
            List<CalendarEntry> left = unitCalendar();
            assertEquals(5, left.size());
            assertEquals(second, left.get(0).getDateTime());

            Shadows.shadowOf(a).clickMenuItem(R.id.add);
            // With five entries, add now opens the editor.
            assertEquals(EditCalendarEventActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            setCalendar();
        }
    }

    @Test
    public void calendarEventEditedWithinRangeAndAdded() throws Exception {
        setCalendar(packed(utcDaysAhead(2, 7, 30), true));
        try {
            CalendarActivity list = Robolectric.buildActivity(CalendarActivity.class, new Intent(app, CalendarActivity.class)).setup().get();
            Shadows.shadowOf(list.listView).performItemClick(0);
            // Tapping an entry starts the editor for a result. The editor is built from that
            // intent.
            Intent edit = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
            EditCalendarEventActivity e = Robolectric.buildActivity(EditCalendarEventActivity.class, edit).setup().get();
            // The entry stored with the flag bit set opens with state 0. Saving it with state 1
            // below gives `isOnOff` false.
            assertEquals(0, e.eventState.getState());
            Calendar far = new GregorianCalendar();
            far.add(Calendar.MONTH, 7);
            pickDate(e, far);
            Shadows.shadowOf(e).clickMenuItem(R.id.save);
            ShadowLooper.idleMainLooper();
            // A date seven months ahead is refused with a toast, and the editor stays open.
            assertEquals(e.getString(R.string.date_in_past_or_too_far_future), ShadowToast.getTextOfLatestToast());
            assertFalse(e.isFinishing());

            Calendar soon = new GregorianCalendar();
            soon.add(Calendar.DAY_OF_MONTH, 3);
            pickDate(e, soon);
            e.findViewById(R.id.time).performClick();
            TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
            tp.updateTime(18, 45);
            tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            e.eventState.setState(1);
            Shadows.shadowOf(e).clickMenuItem(R.id.save);
            // A valid save closes the editor with `RESULT_OK`. The single entry is then read back
            // from the unit.
            await(e::isFinishing);
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(e).getResultCode());
            List<CalendarEntry> l = unitCalendar();
            assertEquals(1, l.size());
            assertFalse(l.get(0).isOnOff());
            Calendar got = new GregorianCalendar();
            got.setTime(l.get(0).getDateTime());
            // The day, hour and minute are compared in the default time zone, which is the same
            // zone the dialogs were driven in.
            assertEquals(soon.get(Calendar.DAY_OF_MONTH), got.get(Calendar.DAY_OF_MONTH));
            assertEquals(18, got.get(Calendar.HOUR_OF_DAY));
            assertEquals(45, got.get(Calendar.MINUTE));

            // An editor opened without an entry's extras adds a new entry rather than replacing
            // one, so the unit ends with two.
            EditCalendarEventActivity add = Robolectric.buildActivity(EditCalendarEventActivity.class,
                    new Intent(app, EditCalendarEventActivity.class)).setup().get();
            pickDate(add, soon);
            Shadows.shadowOf(add).clickMenuItem(R.id.save);
            await(add::isFinishing);
            assertEquals(2, unitCalendar().size());
        } finally {
            setCalendar();
        }
    }

    static void pickDate(EditCalendarEventActivity e, Calendar c) {
        // Opens the date dialog, sets the date, confirms, then idles so the screen applies it.
        e.findViewById(R.id.date).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the static progress dialog has been cleared, which marks the end of the screen's
     * task.
     */
    static void awaitTask() { await(() -> Dialog.dialog == null); }

    ZonesActivity zones() {
        return Robolectric.buildActivity(ZonesActivity.class, new Intent(app, ZonesActivity.class)).setup().get();
    }

    /** The next screen a click in a starts, once its status read has finished. */
    Intent started(BaseActivity a, View clicked) {
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) ;
        clicked.performClick();
        Intent[] i = new Intent[1];
        await(() -> (i[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Zone control as the zones list opens it: the row's tap runs the mode's status read, then starts the screen. */
    ZoneControlActivity zoneControl(int zone) {
        ZonesActivity z = zones();
        // The zone row's view is clicked, and the screen is built from the intent it starts.
        ZoneControlActivity c = Robolectric.buildActivity(ZoneControlActivity.class, started(z, z.adapter.getView(zone, null, z.zonesList))).setup().get();
        awaitTask();
        return c;
    }

    Zone zone(int n) throws Exception {
        SwitchyZone z = SwitchyZone.getByZoneNumber(n);
        // Both the thermostat and the regulator status are read again, so the returned zone
        // reflects the unit.
        unit().getSwitchyService().readThermostatStatuses(z);
        unit().getSwitchyService().readRegulatorStatuses(z);
        return unit().getSwitchyService().getZone(z);
    }

    void setUnitAttr(int ep, int cl, int attr, Object v) throws Exception {
        TestApp.server().getZigBeeUnit(StubServer.SWITCHY_ID).setAttribute(260, ep, cl, attr, v);
        // After the write, the overview is read so the app's cached state follows the stub unit.
        unit().getSwitchyService().readOverview();
    }

    @Test
    public void zonesListShowsStatusOpensControlAndEdit() throws Exception {
        ZonesActivity z = zones();
        // The list has three zones. `zone_id` extras count from 0, so row 2 is Zone 3.
        assertEquals(3, z.adapter.getCount());
        View row = z.adapter.getView(0, null, z.zonesList);
        assertEquals("Zone 1", ((TextView) row.findViewById(R.id.zones_list_item_selection_text)).getText().toString());
        assertEquals("21°", ((TextView) row.findViewById(R.id.zones_list_item_detailed_temperature_text)).getText().toString());
        Intent control = started(z, row);
        assertEquals(ZoneControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(0, control.getIntExtra("zone_id", -1));
        // Opening zone control runs the mode's status read, which fills in the occupied setpoint
        // of 20. A regulator zone fills in its level of 50 instead.
        assertEquals(Integer.valueOf(20), unit().getSwitchyService().getZone(SwitchyZone.ZONE_1).getThermostatOccupiedSetpoint());
        Intent regulator = started(z, z.adapter.getView(2, null, z.zonesList));
        assertEquals(2, regulator.getIntExtra("zone_id", -1));
        assertEquals(Integer.valueOf(50), unit().getSwitchyService().getZone(SwitchyZone.ZONE_3).getRegulatorOccupiedLevel());
        // The row's settings button opens zone edit for the same zone.
        Intent edit = started(z, row.findViewById(R.id.settings));
        assertEquals(ZoneEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("zone_id", -1));
    }

    @Test
    public void zoneManualTabSetpointSavingComfortLevelAndSwitch() throws Exception {
        try {
            ZoneControlManualFragment m = (ZoneControlManualFragment) zoneControl(0).getSupportFragmentManager().findFragmentByTag("manual");
            // Moving the slider and reporting the change with `true` writes the new setpoint. Zone
            // 0 then reads 24 back.
            m.sliderMain.setSelectedMinValue(24);
            m.onRangeChanged(true);
            awaitTask();
            assertEquals(Integer.valueOf(24), zone(0).getThermostatCurrentSetpoint());
            m.onStateChanged(0);
            awaitTask();
            assertEquals(Boolean.FALSE, zone(0).getSwitchSetting());

            m = (ZoneControlManualFragment) zoneControl(2).getSupportFragmentManager().findFragmentByTag("manual");
            m.sliderMain.setSelectedMinValue(70);
            m.onRangeChanged(true);
            awaitTask();
            assertEquals(Integer.valueOf(70), zone(2).getRegulatorCurrentLevel());

            // Attribute 0 of cluster 0xFD02 on endpoint 0x11 gets 1, after which zone 1 opens with
            // its switch unchecked.
            setUnitAttr(0x11, 0xFD02, 0, 1);
            m = (ZoneControlManualFragment) zoneControl(1).getSupportFragmentManager().findFragmentByTag("manual");
            assertFalse(m.switchButton.isChecked());
            m.switchButton.setChecked(true);
            awaitTask();
            assertEquals(Boolean.TRUE, zone(1).getSwitchSetting());
        } finally {
            // Each row is {endpoint, cluster, attribute, value}. For cluster 6 the value is
            // written as a boolean: {0x10, 6, 0, 1} writes true and {0x11, 6, 0, 0} writes false.
            // Other clusters get the integer.
            for (int[] a : new int[][]{{0x10, 6, 0, 1}, {0x11, 6, 0, 0}, {0x11, 0xFD02, 0, 2}, {0x10, 0x201, 32432, 2000}, {0x10, 0x201, 32433, 2000}, {0x12, 0xFD03, 32432, 128}})
                setUnitAttr(a[0], a[1], a[2], a[1] == 6 ? (Object) (a[3] == 1) : a[3]);
        }
    }

    void setpoint(ZoneControlPresetsFragment p, int row, Integer item, int value) {
        // Tapping a preset row opens either the setpoint slider directly (row 0) or, for row 1, a
        // list whose item picks which setpoint is edited. In the test, 0 is occupied and 1 is
        // night.
        p.presetList.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        if (item != null) {
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper();
        }
        // The slider dialog is looked up by its tag in the activity's fragment manager. Confirming
        // it writes the value, and `awaitTask` waits for the write.
        SliderDialogFragment f = (SliderDialogFragment) p.getActivity().getSupportFragmentManager().findFragmentByTag("SETPOINT_DIALOG_FRAGMENT");
        f.rangeSlider.setSelectedMinValue(value);
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        awaitTask();
    }

    @Test
    public void zonePresetsTabSetpointsFollowMasterAndAlerts() throws Exception {
        try {
            ZoneControlActivity c = zoneControl(0);
            c.tabHost.setCurrentTab(1);
            ShadowLooper.idleMainLooper();
            ZoneControlPresetsFragment p = (ZoneControlPresetsFragment) c.getSupportFragmentManager().findFragmentByTag("presets");
            setpoint(p, 0, null, 12);
            assertEquals(Integer.valueOf(12), zone(0).getThermostatUnoccupiedSetpoint());
            setpoint(p, 1, 0, 23);
            assertEquals(Integer.valueOf(23), zone(0).getThermostatOccupiedSetpoint());
            setpoint(p, 1, 1, 19);
            assertEquals(Integer.valueOf(19), zone(0).getThermostatNightSetpoint());

            p.followMasterSwitch.setChecked(false);
            awaitTask();
            assertEquals(Boolean.FALSE, zone(0).getFollowMasterSwitch());

            // With the range set to -21 and 28, the low alert ends up disabled and the high alert
            // enabled at 28.
            p.sliderTemperatureAlerts.setSelectedMinValue(-21);
            p.sliderTemperatureAlerts.setSelectedMaxValue(28);
            p.onRangeChanged(true);
            awaitTask();
            Zone z = zone(0);
            assertEquals(Boolean.FALSE, z.getLowTempAlertEnabled());
            assertEquals(Boolean.TRUE, z.getHighTempAlertEnabled());
            assertEquals(Integer.valueOf(28), z.getHighTempAlertLevel());
            // Changing the alert range leaves follow-master off, as it was set above.
            assertFalse(p.followMasterSwitch.isChecked());

            // The screen is recreated (rotation) while the setpoint dialog is open: it comes back, the dialog closed.
            ActivityController<ZoneControlActivity> turned = Robolectric.buildActivity(ZoneControlActivity.class, c.getIntent()).setup();
            awaitTask();
            turned.get().tabHost.setCurrentTab(1);
            ShadowLooper.idleMainLooper();
            ((ZoneControlPresetsFragment) turned.get().getSupportFragmentManager().findFragmentByTag("presets")).presetList.getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            // The preset row tap above opened the setpoint dialog. After recreation the screen is
            // back with no dialog fragment under that tag.
            turned.recreate();
            ShadowLooper.idleMainLooper();
            assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("SETPOINT_DIALOG_FRAGMENT"));
        } finally {
            // The six setpoint attributes are each reset to 2000, and the master and alert
            // attributes are reset, so other tests start from the same zone state.
            for (int a : new int[]{17, 18, 19, 20, 32434, 32435}) setUnitAttr(0x10, 0x201, a, 2000);
            setUnitAttr(0x10, 0xFD02, 1, true);
            setUnitAttr(0x10, 0xFD02, 16, 0);
            setUnitAttr(0x10, 0xFD02, 17, 5);
            setUnitAttr(0x10, 0xFD02, 18, 30);
        }
    }

    /**
     * Units are fetched fresh from the server, so the assertions see what was written there, not
     * the app's cache.
     */
    UnitInfo serverUnit() {
        List<UnitInfo> units = new ArrayList<>();
        ((DaggerAppComponent) app.getAppComponent()).provideCoreLinkApiProvider.get().fetchUnits().subscribe(units::addAll, e -> fail(e.toString()));
        await(() -> !units.isEmpty());
        for (UnitInfo u : units) if (u.getUnitId() == StubServer.SWITCHY_ID) return u;
        return null;
    }

    ZoneEditActivity zoneEdit(int zone) {
        ZonesActivity z = zones();
        return Robolectric.buildActivity(ZoneEditActivity.class,
                started(z, z.adapter.getView(zone, null, z.zonesList).findViewById(R.id.settings))).setup().get();
    }

    void editText(ZoneEditActivity e, int row, String text) {
        Shadows.shadowOf(e.editZonesList).performItemClick(row);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.text_input_dialog_input)).setText(text);
        // Confirming the text dialog saves the value. `awaitTask` waits for the save to finish.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        awaitTask();
    }

    /** Picks a mode in the mode dialog and saves; returns the dialog shown next, if any. */
    AlertDialog pickMode(ZoneEditActivity e, SwitchyZoneMode mode) {
        Shadows.shadowOf(e.editZonesList).performItemClick(1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView modes = (ListView) Shadows.shadowOf(d).getView();
        // The mode is picked by using its mode id as the list position.
        modes.getAdapter().getView(mode.getModeId(), null, modes).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        // If the latest dialog is still the mode dialog, no confirmation or error followed.
        return next == d ? null : next;
    }

    @Test
    public void zoneEditAliasLockTemperatureAliasAndMode() throws Exception {
        try {
            ZoneEditActivity e = zoneEdit(0);
            editText(e, 0, "");
            // An empty alias is accepted and stored as "".
            assertEquals("", serverUnit().getZones().get(0).getAlias());
            ((CheckBox) e.editZonesList.getAdapter().getView(2, null, e.editZonesList).findViewById(R.id.locked)).performClick();
            awaitTask();
            UnitInfo.ZoneInfo z0 = serverUnit().getZones().get(0);
            assertFalse(z0.getEnabled());
            assertEquals("", z0.getAlias());
            editText(e, 3, "Porch");
            // Row 3 edits the temperature sensor's alias, which the server keeps in its
            // temperatures list.
            assertEquals("Porch", serverUnit().getTemperatures().get(0));

            AlertDialog confirm = pickMode(e, SwitchyZoneMode.OFF_MODE);
            assertEquals(e.getString(R.string.confirm_deactivate_zone), Shadows.shadowOf(confirm).getMessage().toString());
            // Switching a zone off needs confirmation. Until the dialog is confirmed, the zone
            // keeps its thermostat mode.
            assertEquals(SwitchyZoneMode.THERMOSTAT_MODE, zone(0).getMode());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            awaitTask();
            assertEquals(SwitchyZoneMode.OFF_MODE, zone(0).getMode());

            // The sensor reading of zone 3 is set to -32700. Asking for thermostat mode is then
            // refused with the sensor-error message, and the zone stays a regulator.
            setUnitAttr(0x12, 0x201, 0, -32700);
            ZoneEditActivity noSensor = zoneEdit(2);
            AlertDialog refused = pickMode(noSensor, SwitchyZoneMode.THERMOSTAT_MODE);
            assertEquals(e.getString(R.string.zone_temp_sensor_error_message), Shadows.shadowOf(refused).getMessage().toString());
            awaitTask();
            assertEquals(SwitchyZoneMode.REGULATOR_MODE, zone(2).getMode());
        } finally {
            // Aliases and the enabled flag are written back through the unit service, and the mode
            // and the sensor reading through the stub unit.
            unit().getUnitService().updateZoneAliasAndEnabled(0, "Zone 1", true);
            unit().getUnitService().updateTemperatureAlias(0, "Sensor 1");
            setUnitAttr(0x10, 0xFD02, 0, 2);
            setUnitAttr(0x12, 0x201, 0, 1950);
        }
    }

    void unpair(long id) {
        // Exceptions are ignored, for example when the accessory was never paired, so cleanup in
        // `finally` does not replace the test's own failure.
        try { unit().getSwitchyService().cmdDIYWDUnpairUnit(id); } catch (Exception ignored) { }
    }
}
