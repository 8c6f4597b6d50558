/*
 * Checks PB1 rules below the screens: pickup time encoding, time zone shifts and sorting, the day
 * byte, GPS text formatting, speed-limit and trigger checks in the tasks, and the dashboard's
 * handling of an offline unit. Tasks run through run(), which idles the main looper until the
 * callback reports completion. Writes that succeed are undone in finally blocks, since the
 * server's unit is shared with the other tests.
 */
package com.tellaza.defa.pb1;

import android.content.Context;
import android.view.View;

import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.pb1.adapter.SpeedLimitAdapter;
import com.tellaza.defa.pb1.adapter.TriggerAdapter;
import com.tellaza.defa.pb1.task.SetTriggersTask;
import com.tellaza.defa.pb1.ui.buttonpanels.WarmUpPanel;
import com.tellaza.defa.pb1.utility.PickupTimeUtility;
import com.tellaza.defa.task.SetSpeedLimitTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.GpsUtility;
import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.helpers.pb1.PB1Helper;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.model.pb1.GpsFix;
import com.zalsavo.link.model.zigbee.ZclStructElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import static com.tellaza.defa.pb1.Pb1Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class Pb1RulesTest {

    /**
     * An enabled Monday engine entry given directly in unit (raw) time, used to feed the sort
     * checks.
     */
    static PickupTime raw(int h, int m) {
        return new PickupTime(true, h, m, EnumSet.of(CalendarDay.MONDAY), EnumSet.of(PB1Heater.ENGINE), 0, false, false, false);
    }

    static List<Integer> rawHours(List<PickupTime> l) {
        List<Integer> out = new ArrayList<>();
        for (PickupTime p : l) out.add(p.getRawHour());
        return out;
    }

    @Test
    public void pickupTimesEncodeShiftAndSort() {
        // Monday 00:30 local in winter Oslo is Sunday 23:30 on the unit
        TimeZone oslo = TimeZone.getTimeZone("Europe/Oslo");
        PickupTime p = new PickupTime(oslo, false, true, 0, 30, EnumSet.of(CalendarDay.MONDAY),
                EnumSet.of(PB1Heater.ENGINE, PB1Heater.INTERIOR), 1);
        // The entry encodes as flag byte 1, raw hour 23, minute 30, Sunday's day byte 0x40, heater
        // byte 3 for engine plus interior, and preheat 1.
        assertArrayEquals(new byte[]{0x3B, 1, 23, 30, 0x40, 3, 1}, PB1Helper.generateRawPickupTimes(Collections.singletonList(p)));
        // Reading back with the same zone undoes the shift, giving hour 0 on Monday.
        assertEquals(0, p.getHour(oslo, false));
        assertEquals(EnumSet.of(CalendarDay.MONDAY), p.getDays(oslo, false));
        // summer time moves it one more hour
        assertEquals(22, new PickupTime(oslo, true, true, 0, 30, EnumSet.of(CalendarDay.MONDAY), EnumSet.of(PB1Heater.ENGINE), 0).getRawHour());

        // MONDAY with SATURDAY encodes as 0x21 and decodes back to the same set.
        assertEquals(0x21, (int) PickupTimeUtility.getByteFromDays(EnumSet.of(CalendarDay.MONDAY, CalendarDay.SATURDAY)));
        assertEquals(EnumSet.of(CalendarDay.MONDAY, CalendarDay.SATURDAY), PickupTimeUtility.getDaysFromByte((byte) 0x21));

        // every flag survives a decode/encode round trip
        byte[] flagged = {0x3B, (byte) 0xE1, 5, 15, 0x7F, 2, 4};
        com.zalsavo.link.model.ZigBeeDataModel dm = new com.zalsavo.link.model.ZigBeeDataModel();
        // The raw bytes are placed in a data model as attribute 1 of endpoint 0x10, cluster
        // 0xFC00, and decoded from there as the app would decode the unit's report.
        dm.addOrUpdateAttribute(new com.zalsavo.link.model.zigbee.DEFAAttribute(0xCABB, 0x10, 0xFC00, 1, 0x41, flagged), false);
        PickupTime decoded = PB1Helper.generatePickupTimes(dm).get(0);
        // 0xE1 in the flag byte sets all four flags.
        assertTrue(decoded.isEnabled() && decoded.isOversleeping() && decoded.isActivated() && decoded.isCancelled());
        assertArrayEquals(flagged, PB1Helper.generateRawPickupTimes(Collections.singletonList(decoded)));
        try {
            // Seven entries are one more than the six allowed and are refused with
            // IllegalArgumentException.
            PB1Helper.generateRawPickupTimes(Collections.nCopies(7, decoded));
            fail("seven pickup times");
        } catch (IllegalArgumentException expected) {
        }

        // sorted by local time: raw 23:30 is 01:30 at UTC+2 and comes first; raw 02:00 is 21:00 at UTC-5 and goes last
        assertEquals(Arrays.asList(23, 5, 12), rawHours(PB1Helper.sortPickupTimes(
                new ArrayList<>(Arrays.asList(raw(12, 0), raw(23, 30), raw(5, 0))), TimeZone.getTimeZone("Etc/GMT-2"), false)));
        // Etc/GMT+5 is UTC-5, by the reversed sign of the Etc zones; raw 10:00 becomes 05:00 and
        // sorts before 21:00.
        assertEquals(Arrays.asList(10, 2), rawHours(PB1Helper.sortPickupTimes(
                new ArrayList<>(Arrays.asList(raw(2, 0), raw(10, 0))), TimeZone.getTimeZone("Etc/GMT+5"), false)));
    }

    /**
     * Builds a fix from seven struct elements: latitude and longitude as ints, a short that reads
     * back as altitude, the 16-bit info bitmap, a UTC time, a short and the speed.
     */
    static GpsFix fix(long lat, long lon, int info, int speed) {
        ZclAttributeType[] t = {ZclAttributeType.ZCL_TYPE_INT, ZclAttributeType.ZCL_TYPE_INT, ZclAttributeType.ZCL_TYPE_SHORT,
                ZclAttributeType.ZCL_TYPE_16BITMAP, ZclAttributeType.ZCL_TYPE_UTC_TIME, ZclAttributeType.ZCL_TYPE_USHORT, ZclAttributeType.ZCL_TYPE_USHORT};
        Object[] v = {lat, lon, -37, info, 600000000L, 5, speed};
        List<ZclStructElement> l = new ArrayList<>();
        for (int i = 0; i < 7; i++) l.add(new ZclStructElement(t[i], v[i]));
        return new GpsFix(l);
    }

    @Test
    public void gpsFormatting() {
        Context c = RuntimeEnvironment.getApplication();
        // Latitude is in units of 1e-7 degrees: 338568000 gives 33.8568°, 0.8568 × 60 = 51.408′
        // and 0.408 × 60 = 24.48″, shown as 24, with S for the negative sign; longitude 151.2153°
        // gives 12′ 55″ the same way; course 350 in the info value reads as north.
        GpsFix sydney = fix(-338568000L, 1512153000L, 0xC000 | 350, 54);
        assertEquals("33° 51' 24\"  " + c.getString(R.string.S), GpsUtility.getLatitudeString(c, sydney));
        assertEquals("151° 12' 55\"  " + c.getString(R.string.E), GpsUtility.getLongitudeString(c, sydney));
        assertEquals("54 " + c.getString(R.string.kmph), GpsUtility.getSpeedString(c, sydney));
        assertEquals(R.string.N, GpsUtility.getCourseStringResource(sydney));
        // -740000000 gives 74° 00′ 00″ west; course 200 reads as south.
        GpsFix west = fix(405000000L, -740000000L, 0xC000 | 200, 10);
        assertEquals("74° 00' 00\"  " + c.getString(R.string.W), GpsUtility.getLongitudeString(c, west));
        assertEquals(R.string.S, GpsUtility.getCourseStringResource(west));
        assertEquals(R.string.NE, GpsUtility.getCourseStringResource(fix(0, 0, 0xC000 | 45, 10)));
        // standing still, or no valid speed and course: no direction and no speed
        assertEquals(R.string.n_a, GpsUtility.getCourseStringResource(fix(0, 0, 0xC000 | 45, 0)));
        // Without 0x4000 in the info flags course and speed read as n/a; the raw altitude -37
        // comes back as -3.
        GpsFix noSpeed = fix(0, 0, 0x8000 | 45, 10);
        assertEquals(R.string.n_a, GpsUtility.getCourseStringResource(noSpeed));
        assertEquals(c.getString(R.string.n_a), GpsUtility.getSpeedString(c, noSpeed));
        assertEquals(-3, (int) noSpeed.getAltitude());
    }

    /** Runs a PB1 task and returns its failure text, or null on success. */
    static String run(java.util.function.Function<TaskCallback, android.os.AsyncTask> task) {
        AtomicReference<String> fail = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // The callback records the failure text, or "auth" on an authentication failure, and
        // onTaskComplete ends the wait, so both success and failure return.
        task.apply(new TaskCallback() {
            public void onTaskStart() {}
            public void onTaskSuccess(Object o) {}
            public void onTaskFail(String e) { fail.set(e); }
            public void onAuthenticationFailed() { fail.set("auth"); }
            public void onTaskComplete() { done.set(true); }
        }).execute();
        // Blocks until onTaskComplete has run; a task that never completes fails here after 10 s.
        waitFor(done::get);
        return fail.get();
    }

    @Test
    public void speedLimitAndTriggerRules() {
        PB1DashboardActivity d = openDashboard().get();
        // 112 is the current limit passed in; the list still runs 30 to 250 in steps of 5, and
        // position 3 selects 30 + 5 × 3 = 45.
        SpeedLimitAdapter speeds = new SpeedLimitAdapter(d, 112);
        assertEquals(45, speeds.getCount());
        assertEquals(30, speeds.getItem(0).speedLimit);
        assertEquals(250, speeds.getItem(44).speedLimit);
        speeds.getView(3, null, null).performClick();
        assertEquals(45, speeds.currentSpeedLimit);

        // out of range limits and an empty trigger set never reach the unit
        assertNotNull(run(cb -> new SetSpeedLimitTask(d.getApp(), 255, cb)));
        assertNotNull(run(cb -> new SetSpeedLimitTask(d.getApp(), 25, cb)));
        assertEquals(110, attr(0x11, 0xFC01, 0x11).getAsInt());
        // An empty trigger list fails as well, leaving 0x01 on the unit.
        assertNotNull(run(cb -> new SetTriggersTask(d.getApp(), new ArrayList<>(), cb)));
        assertEquals(0x01, attr(0x11, 0xFC01, 0x10).getAsInt());
        try {
            // 250, the top of the range, is accepted.
            assertNull(run(cb -> new SetSpeedLimitTask(d.getApp(), 250, cb)));
            assertEquals(250, attr(0x11, 0xFC01, 0x11).getAsInt());
            // FENCE starts selected; clicking row 1 adds START_IGNITION after it.
            TriggerAdapter triggers = new TriggerAdapter(d, new ArrayList<>(Collections.singletonList(TriggerAdapter.Trigger.FENCE)));
            triggers.getView(1, null, null).performClick();
            assertEquals(Arrays.asList(TriggerAdapter.Trigger.FENCE, TriggerAdapter.Trigger.START_IGNITION), triggers.getActiveTriggers());
            assertNull(run(cb -> new SetTriggersTask(d.getApp(), triggers.getActiveTriggers(), cb)));
            // the speed-alert bit is kept
            assertEquals(0x07, attr(0x11, 0xFC01, 0x10).getAsInt());
        } finally {
            set(0x11, 0xFC01, 0x11, 110);
            set(0x11, 0xFC01, 0x10, 0x01);
        }
    }

    @Test
    public void unitOfflineShowsTheOverlayAndKeepsTheUnitsSetting() {
        PB1DashboardActivity d = openDashboard().get();
        View overlay = d.findViewById(R.id.error_overlay);
        WarmUpPanel warmUp = (WarmUpPanel) d.dashboardPanels.get(0);
        // The unit goes offline on the server before the refresh; the finally block brings it
        // back.
        server().setUnitOnline(1001, false);
        try {
            d.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            waitFor(() -> overlay.getVisibility() == View.VISIBLE);
            // The failed load shows both the overlay and a toast.
            assertEquals(d.getString(R.string.failed_to_load_unit_data), ShadowToast.getTextOfLatestToast());
            tapState(warmUp.slider, 0);
            // Waits for the failed write to end the panel's loading.
            waitFor(() -> !warmUp.isLoading());
            settle();
            // the write failed: the switch shows the unit's setting again, nothing changed on the unit
            assertEquals(1, warmUp.slider.getState());
            assertEquals(2, attr(0x10, 0xFC00, 2).getAsInt());
            assertEquals(View.VISIBLE, overlay.getVisibility());
            server().setUnitOnline(1001, true);
            d.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            // Once the unit is online again, a refresh hides the overlay.
            waitFor(() -> overlay.getVisibility() == View.INVISIBLE);
        } finally {
            server().setUnitOnline(1001, true);
        }
    }
}
