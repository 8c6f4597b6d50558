/*
 * Exercises the PB1 dashboard screen against the test server's unit. Each test opens the dashboard
 * the way the splash does, acts on a panel, a dialog or the pickup time screen, then waits until
 * the unit's attribute on the server changes or the panel stops loading before asserting on the
 * views. The server's unit is shared by all tests, so every test that writes to it puts the seeded
 * values back in a finally block; otherwise later tests would start from changed settings. Waiting
 * goes through waitFor, done and taskDone, which all idle the main looper.
 */
package com.tellaza.defa.pb1;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.tellaza.defa.pb1.activity.MapActivity;
import com.tellaza.defa.pb1.activity.PickupTimeActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.TimeZone;

import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.pb1.ui.buttonpanels.FinderPanel;
import com.tellaza.defa.pb1.ui.buttonpanels.SecurityPanel;
import com.tellaza.defa.pb1.ui.buttonpanels.WarmUpPanel;
import com.tellaza.defa.pb1.ui.statuspanel.SecurityStatusFragment;
import com.tellaza.defa.pb1.ui.statuspanel.WarmUpBatteryStatusFragment;
import com.tellaza.defa.pb1.ui.statuspanel.WarmUpStatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import static com.tellaza.defa.pb1.Pb1Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class Pb1DashboardTest {

    /**
     * The title comes from the unit, the three panels appear in warm-up, security, finder order,
     * and the status pager has three pages; with the unit reachable the error overlay stays
     * invisible.
     */
    @Test
    public void dashboardShowsPanelsPagerAndRefreshReadsTheUnit() {
        PB1DashboardActivity d = openDashboard().get();
        assertEquals("Volvo V70", d.getSupportActionBar().getTitle());
        assertEquals(3, d.dashboardPanels.size());
        assertTrue(d.dashboardPanels.get(0) instanceof WarmUpPanel && d.dashboardPanels.get(1) instanceof SecurityPanel
                && d.dashboardPanels.get(2) instanceof FinderPanel);
        assertEquals(3, d.statusPanelAdapter.getCount());
        assertTrue(d.statusPanelAdapter.getItem(0) instanceof WarmUpStatusFragment);
        assertTrue(d.statusPanelAdapter.getItem(1) instanceof WarmUpBatteryStatusFragment);
        assertTrue(d.statusPanelAdapter.getItem(2) instanceof SecurityStatusFragment);
        assertEquals(View.VISIBLE, d.indicator.getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.error_overlay).getVisibility());

        // a panel opens from its header; back and the Dashboard item close it, the dashboard stays
        SecurityPanel security = (SecurityPanel) d.dashboardPanels.get(1);
        // Expanding one panel hides the others (GONE), so the first panel's visibility tells
        // whether a panel is open.
        security.headerPanel.performClick();
        settle();
        assertTrue(security.isExpanded());
        assertEquals(View.GONE, d.dashboardPanels.get(0).getVisibility());
        // Back first collapses the open panel instead of finishing the activity, and the first
        // panel becomes visible again.
        d.onBackPressed();
        settle();
        assertFalse(security.isExpanded() || d.isFinishing());
        assertEquals(View.VISIBLE, d.dashboardPanels.get(0).getVisibility());
        // Reports the dashboard as the top of the running task, which BaseActivity.startActivity
        // consults, so choosing the Dashboard item is tried while this screen is already showing;
        // the activity must stay alive.
        onTop(d);
        d.onOptionsItemSelected(new RoboMenuItem(R.id.pb1_menu_dashboard));
        assertFalse(d.isFinishing());

        // The speed limit is changed on the server behind the app's back, so only a refresh can
        // bring 130 into the unit model; the finally block puts back the seeded 110.
        server().getZigBeeUnit(1001).setAttribute(DEFA, 0x11, 0xFC01, 0x11, 130);
        try {
            d.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            waitFor(() -> d.getUnit().getPB1Service().getSpeedLimit() == 130);
            // The model holding 130 is not enough: the panel text is checked only after taskDone
            // sees the shared progress dialog cleared and the looper settled.
            taskDone();
            assertTrue(((SecurityPanel) d.dashboardPanels.get(1)).speedLimitView.getText().toString().startsWith("130"));
        } finally {
            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x11, 0xFC01, 0x11, 110);
        }
    }

    @Test
    public void warmUpSwitchWritesTheSettingAndWarnsWithoutPower() {
        PB1DashboardActivity d = openDashboard().get();
        WarmUpPanel warmUp = (WarmUpPanel) d.dashboardPanels.get(0);
        // The seeded unit value 2, restored in the finally block, shows as slider state 1.
        assertEquals(1, warmUp.slider.getState());
        try {
            tapState(warmUp.slider, 2);
            // Slider states and stored values differ: state 2 writes 0, state 1 stands for 2, and
            // state 0 writes 1, as the power-off case below shows.
            waitFor(() -> attr(0x10, 0xFC00, 2).getAsInt() == 0);
            done(warmUp);
            assertEquals(2, warmUp.slider.getState());
            assertNull(alert());

            // With attribute 6 of the same endpoint and cluster false, the app reports power
            // disconnected; it is set back to true in the finally block.
            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x10, 0xFC00, 6, false);
            tapState(warmUp.slider, 0);
            waitFor(() -> alert() != null);
            // The state-0 value 1 is still written although the unit reports no power; the app
            // then shows the warning and the slider stays at 0.
            assertEquals(1, attr(0x10, 0xFC00, 2).getAsInt());
            assertEquals(d.getString(R.string.warmup_not_started_power_disconnected),
                    Shadows.shadowOf(alert()).getMessage().toString());
            assertEquals(0, warmUp.slider.getState());
        } finally {
            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x10, 0xFC00, 6, true);
            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x10, 0xFC00, 2, 2);
        }
    }

    @Test
    public void pickupListEnableDeleteAndTapToEdit() {
        PB1DashboardActivity d = openDashboard().get();
        WarmUpPanel w = (WarmUpPanel) d.dashboardPanels.get(0);
        LinearLayout list = w.findViewById(R.id.pickuptimes_list);
        try {
            // SEED_PICKUP holds one 7-byte entry, so the list starts with a single row; each
            // pickup time takes 7 bytes of attribute 1.
            assertEquals(1, list.getChildCount());
            SwitchCompat sw = list.getChildAt(0).findViewById(R.id.switch_button);
            assertTrue(sw.isChecked());
            sw.performClick();
            // the rows take no input while the list is being saved
            assertFalse(list.getChildAt(0).findViewById(R.id.switch_button).isEnabled());
            // Byte 1 of an entry carries its enabled flag: the seed's 0x01 drops to 0 when the
            // switch is turned off.
            waitFor(() -> pickupBytes()[1] == 0);
            done(w);
            assertFalse(((SwitchCompat) list.getChildAt(0).findViewById(R.id.switch_button)).isChecked());
            assertTrue(list.getChildAt(0).findViewById(R.id.switch_button).isEnabled());

            // Edit mode shows the delete button on the row and turns a tap on the time into an
            // edit of that entry.
            w.findViewById(R.id.pickuptimes_edit).performClick();
            View row = list.getChildAt(0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
            row.findViewById(R.id.pickuptime).performClick();
            Intent edit = Shadows.shadowOf(d).getNextStartedActivity();
            assertEquals(PickupTimeActivity.class.getName(), edit.getComponent().getClassName());
            // The edit screen receives the entry's values: preheat 2 from the seed's last byte,
            // enabled false after the toggle above, and the entry it is to replace.
            assertEquals(2, edit.getIntExtra("preheat_time", -1));
            assertFalse(edit.getBooleanExtra("enabled", true));
            assertNotNull(edit.getStringExtra("pickuptime_to_be_deleted"));

            // Deleting the only entry leaves attribute 1 empty and the list without rows.
            row.findViewById(R.id.delete).performClick();
            waitFor(() -> pickupBytes().length == 0);
            done(w);
            assertEquals(0, list.getChildCount());
        } finally {
            set(0x10, 0xFC00, 1, SEED_PICKUP);
        }
    }

    /**
     * Runs in UTC so local and unit hours match and the stored bytes can be compared directly; the
     * default zone is restored in the finally block.
     */
    @Test
    public void pickupTimeAddEditAndListFull() {
        TimeZone tz = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ActivityController<PB1DashboardActivity> ac = openDashboard();
        PB1DashboardActivity d = ac.get();
        WarmUpPanel w = (WarmUpPanel) d.dashboardPanels.get(0);
        try {
            w.findViewById(R.id.pickuptimes_add).performClick();
            Intent add = Shadows.shadowOf(d).getNextStartedActivity();
            PickupTimeActivity p = Robolectric.buildActivity(PickupTimeActivity.class, add).setup().get();
            // Entered as 06:45, repeating on the sixth day checkbox, with preheat state 3.
            p.timePicker.setCurrentHour(6);
            p.timePicker.setCurrentMinute(45);
            ((CheckBox) p.repeatList.getChildAt(5).findViewById(R.id.checkbox)).setChecked(true);
            tapState(p.preheatSlider, 3);
            p.onOptionsItemSelected(new RoboMenuItem(R.id.save));
            // The new entry is appended after the seed, giving 14 bytes; bytes 7 to 13 hold hour
            // 6, minute 45, day byte 0x20 for the sixth checkbox and preheat 3 as the last byte.
            waitFor(() -> pickupBytes().length == 14);
            // The pickup time screen closes itself once the write has gone through.
            waitFor(p::isFinishing);
            assertArrayEquals(new byte[]{0x3B, 1, 6, 45, 0x20, 3, 3}, Arrays.copyOfRange(pickupBytes(), 7, 14));

            // Pause and resume reload the dashboard; the list then shows both entries, with 06:45
            // in the first row ahead of the seed's 07:30.
            ac.pause().resume();
            w = (WarmUpPanel) d.dashboardPanels.get(0);
            LinearLayout list = w.findViewById(R.id.pickuptimes_list);
            assertEquals(2, list.getChildCount());
            w.findViewById(R.id.pickuptimes_edit).performClick();
            list.getChildAt(0).findViewById(R.id.pickuptime).performClick();
            Intent edit = Shadows.shadowOf(d).getNextStartedActivity();
            assertEquals(6, edit.getIntExtra("hour", -1));
            // Opening the edit intent restores the saved day checkbox and preheat state in the
            // picker.
            p = Robolectric.buildActivity(PickupTimeActivity.class, edit).setup().get();
            assertTrue(((CheckBox) p.repeatList.getChildAt(5).findViewById(R.id.checkbox)).isChecked());
            assertEquals(3, p.preheatSlider.getState());
            // Changing the minute to 50 replaces the entry instead of adding one: the length stays
            // 14, the edited entry now sits second (its minute at byte 7 + 3 = 10) and the seed's
            // hour 7 is at byte 2.
            p.timePicker.setCurrentMinute(50);
            p.onOptionsItemSelected(new RoboMenuItem(R.id.save));
            waitFor(() -> pickupBytes()[10] == 50);
            assertEquals(14, pickupBytes().length);
            assertEquals(7, pickupBytes()[2]);

            // the list fills up elsewhere while an add screen is open
            byte[] six = new byte[42];
            // Six disabled entries at 10:00 to 15:00, each with day byte 0x7F, make 42 bytes and
            // reach the six-entry limit.
            for (int i = 0; i < 6; i++) System.arraycopy(new byte[]{0x3B, 0, (byte) (10 + i), 0, 0x7F, 3, 0}, 0, six, i * 7, 7);
            set(0x10, 0xFC00, 1, six);
            // This add screen is built from the earlier add intent before the dashboard learns of
            // the full list, so its save meets a full unit.
            p = Robolectric.buildActivity(PickupTimeActivity.class, add).setup().get();
            // Only after this refresh does the dashboard know of six entries.
            d.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            waitFor(() -> d.getUnit().getPB1Service().getPickupTimes().size() == 6);
            taskDone();
            w = (WarmUpPanel) d.dashboardPanels.get(0);
            // With six entries the add button shows a message and starts no screen.
            w.findViewById(R.id.pickuptimes_add).performClick();
            assertEquals(d.getString(R.string.no_more_than_six_pickuptimes), Shadows.shadowOf(alert()).getMessage().toString());
            assertNull(Shadows.shadowOf(d).getNextStartedActivity());
            alert().dismiss();
            // The stale add screen saves anyway: the unit's list is full, so an alert with that
            // title appears; its OK closes only the alert, the picker stays open and the unit
            // keeps its 42 bytes.
            p.onOptionsItemSelected(new RoboMenuItem(R.id.save));
            waitFor(() -> alert() != null);
            assertEquals(d.getString(R.string.pickup_time_list_full), Shadows.shadowOf(alert()).getTitle().toString());
            android.app.AlertDialog full = alert();
            full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertFalse(full.isShowing() || p.isFinishing());
            assertEquals(42, pickupBytes().length);
        } finally {
            TimeZone.setDefault(tz);
            set(0x10, 0xFC00, 1, SEED_PICKUP);
        }
    }

    @Test
    public void securityOnOffSpeedAlertSpeedLimitAndTriggers() {
        PB1DashboardActivity d = openDashboard().get();
        SecurityPanel s = (SecurityPanel) d.dashboardPanels.get(1);
        try {
            // The seeded security value false, restored in the finally block, shows as state 1;
            // tapping state 0 writes true.
            assertEquals(1, s.slider.getState());
            // The icon before the change is kept to compare with the one shown after it.
            Drawable off = s.icon.getDrawable();
            tapState(s.slider, 0);
            waitFor(() -> attr(0x11, 0xFC01, 0).getAsBoolean());
            s.speedLimitSwitch.performClick();
            // Turning the speed-alert switch off clears bit 0 of attribute 0x10, whose seed is
            // 0x01.
            waitFor(() -> (attr(0x11, 0xFC01, 0x10).getAsInt() & 1) == 0);
            done(s);
            assertFalse(s.speedLimitSwitch.isChecked());
            // on and off show images of their own, each with a size
            Drawable on = s.icon.getDrawable();
            assertTrue(off.getIntrinsicWidth() > 0 && on.getIntrinsicWidth() > 0);
            assertNotEquals(Shadows.shadowOf(off).getCreatedFromResId(), Shadows.shadowOf(on).getCreatedFromResId());

            s.speedLimitItem.performClick();
            android.app.AlertDialog dialog = alert();
            ListView speeds = dialog.findViewById(R.id.list);
            // The picker lists 30 to 250 in steps of 5, 45 entries; position 24 is 30 + 5 × 24 =
            // 150, which the unit then stores.
            assertEquals(45, speeds.getAdapter().getCount());
            assertEquals("250 " + d.getString(R.string.speed_unit_localized), speeds.getAdapter().getItem(44).toString());
            speeds.getAdapter().getView(24, null, speeds).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> attr(0x11, 0xFC01, 0x11).getAsInt() == 150);
            done(s);
            assertTrue(s.speedLimitView.getText().toString().startsWith("150 "));

            // no trigger chosen: the picker stays open with a message
            s.triggerItem.performClick();
            android.app.AlertDialog picker = alert();
            ListView triggers = picker.findViewById(R.id.list);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(d.getString(R.string.at_least_one_option_must_be_selected), Shadows.shadowOf(alert()).getMessage().toString());
            alert().dismiss();
            // The warning is a second dialog on top; dismissing it leaves the trigger picker open.
            assertTrue(picker.isShowing());
            // Row 1 is ignition/start; with the speed-alert bit already cleared the attribute
            // becomes 0x04 alone.
            triggers.getAdapter().getView(1, null, triggers).performClick();
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> attr(0x11, 0xFC01, 0x10).getAsInt() == 0x04);
            done(s);
            assertEquals(d.getString(R.string.ignition_slash_start), s.triggerView.getText().toString());
        } finally {
            set(0x11, 0xFC01, 0, false);
            set(0x11, 0xFC01, 0x10, 0x01);
            set(0x11, 0xFC01, 0x11, 110);
        }
    }

    @Test
    public void finderPositioningAndMapButton() {
        PB1DashboardActivity d = openDashboard().get();
        FinderPanel f = (FinderPanel) d.dashboardPanels.get(2);
        try {
            // Positioning starts on, so the map button opens MapActivity.
            assertTrue(f.positioningSwitch.isChecked());
            f.mapButton.performClick();
            assertEquals(MapActivity.class.getName(), Shadows.shadowOf(d).getNextStartedActivity().getComponent().getClassName());
            f.positioningSwitch.performClick();
            // Switching positioning off writes false to attribute 0 of endpoint 0x13; afterwards
            // the map button starts nothing and shows why.
            waitFor(() -> !attr(0x13, 0xFC03, 0).getAsBoolean());
            done(f);
            assertFalse(f.positioningSwitch.isChecked());
            f.mapButton.performClick();
            assertNull(Shadows.shadowOf(d).getNextStartedActivity());
            assertEquals(d.getString(R.string.positioning_must_be_enabled), Shadows.shadowOf(alert()).getMessage().toString());
        } finally {
            set(0x13, 0xFC03, 0, true);
        }
    }

    /**
     * Checks the laid-out screen: the status pager must not overlap the panel container, and no
     * two visible non-empty texts in the pager may overlap.
     */
    @Test
    public void statusPageLiesAboveTheOpenPanelsAndItsTextsApart() {
        PB1DashboardActivity d = openDashboard().get();
        android.graphics.Rect pager = new android.graphics.Rect(), panels = new android.graphics.Rect();
        assertTrue(d.statusPanelPager.getGlobalVisibleRect(pager) && d.findViewById(R.id.switch_container).getGlobalVisibleRect(panels));
        assertFalse(android.graphics.Rect.intersects(pager, panels));
        java.util.List<android.graphics.Rect> shown = new java.util.ArrayList<>();
        for (android.widget.TextView t : find(d.statusPanelPager, android.widget.TextView.class)) {
            android.graphics.Rect r = new android.graphics.Rect();
            // Only texts that are shown, non-empty and on screen count, so hidden or blank views
            // take no part in the overlap check.
            if (t.isShown() && t.length() > 0 && t.getGlobalVisibleRect(r)) shown.add(r);
        }
        assertTrue(shown.size() >= 4); // car, registration, pickup day and time
        // Each pair is checked once; the failure message names both rectangles.
        for (int i = 0; i < shown.size(); i++)
            for (int j = i + 1; j < shown.size(); j++)
                assertFalse(shown.get(i) + " " + shown.get(j), android.graphics.Rect.intersects(shown.get(i), shown.get(j)));
        // an expanded panel takes the screen from the status drawer, which the code hides
        d.dashboardPanels.get(0).headerPanel.performClick();
        settle();
        // The drawer is GONE while the expanded first panel is still shown.
        assertEquals(View.GONE, d.drawer.getVisibility());
        assertTrue(d.dashboardPanels.get(0).isShown());
    }
}
