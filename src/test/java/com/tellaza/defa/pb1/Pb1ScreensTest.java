/*
 * Robolectric tests that drive the PB1 screens the way a user would: the dashboard, the map and
 * its GPS details, the status pages, and the settings list with two of its sub-screens. They check
 * both what each screen shows and the unit attributes that taps write back. Each screen is opened
 * from the intent the previous one started, using `next`, `openMap`, `openSettings` and `row`.
 * Tests that change unit attributes through `set` write fixed values back in `finally`, so later
 * tests start from the same unit state.
 */
package com.tellaza.defa.pb1;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.model.ListItem;
import com.tellaza.defa.pb1.activity.GpsStatusActivity;
import com.tellaza.defa.pb1.activity.MapActivity;
import com.tellaza.defa.pb1.activity.PB1AlertSelectorActivity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.pb1.activity.PB1SettingsActivity;
import com.tellaza.defa.pb1.activity.WarmupSettingsActivity;
import com.tellaza.defa.pb1.ui.buttonpanels.FinderPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static com.tellaza.defa.pb1.Pb1Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class Pb1ScreensTest {

    /**
     * Takes the next activity that `a` started from Robolectric's queue and checks its class. It
     * returns that intent so the caller can build the next screen from it. The intent is consumed,
     * so each call needs its own activity start.
     */
    static Intent next(android.app.Activity a, Class<?> type) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static MapActivity openMap() {
        PB1DashboardActivity d = openDashboard().get();
        ((FinderPanel) d.dashboardPanels.get(2)).mapButton.performClick();
        MapActivity m = Robolectric.buildActivity(MapActivity.class, next(d, MapActivity.class)).setup().get();
        // Waits until the marker has a snippet that no longer begins with the awaiting-address
        // text. By then the address lookup has answered, even if only with an unknown address.
        waitFor(() -> m.marker != null && m.marker.getSnippet() != null && !m.marker.getSnippet().startsWith(m.getString(R.string.awaiting_address)));
        return m;
    }

    @Test
    public void mapShowsTheFixWithAccuracyAddressRefreshAndInfoWindow() {
        MapActivity m = openMap();
        assertEquals(new LatLng(59.9139, 10.7522), m.marker.getPosition());
        assertEquals("Volvo V70", m.marker.getTitle());
        assertEquals(1, m.map.circles.size());
        // The accuracy circle has radius 12 and is centred exactly on the marker, which the next
        // assertion checks.
        assertEquals(12, m.map.circles.get(0).getRadius(), 0);
        assertEquals(m.marker.getPosition(), m.map.circles.get(0).getCenter());
        // The snippet starts with the unknown-address text followed by a newline, so the address
        // comes first and further detail follows on later lines.
        assertTrue(m.marker.getSnippet().startsWith(m.getString(R.string.address_unknown) + "\n"));
        assertEquals(59.9139, m.map.getCameraPosition().target.latitude, 1e-3);

        // A deep copy is kept so that `finally` can put back the original array, whatever the
        // edits below do.
        JsonElement seed = attr(0x13, 0xFC03, 1).deepCopy();
        try {
            JsonArray moved = seed.deepCopy().getAsJsonArray();
            // The assertions below show what the indices mean. Index 0 set to 600000000 appears as
            // latitude 60.0, a scale of 10^7. Index 5 set to 40 appears as the circle radius.
            moved.get(0).getAsJsonObject().addProperty("value", 600000000L);
            moved.get(5).getAsJsonObject().addProperty("value", 40);
            // Index 4 gets the current time in seconds, shifted by the same fixed offset, then
            // sixty seconds earlier. The fix is therefore one minute old, which decides the marker
            // colour checked below.
            moved.get(4).getAsJsonObject().addProperty("value", System.currentTimeMillis() / 1000 - 946684800L - 60);
            set(0x13, 0xFC03, 1, moved);
            m.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            // The refresh works asynchronously, so the test waits for both the new position and
            // the new radius before asserting.
            waitFor(() -> m.marker.getPosition().latitude == 60.0 && m.map.circles.get(0).getRadius() == 40);
            // The marker count stays at one, so a refresh moves the existing marker rather than
            // adding a second one.
            assertEquals(1, m.map.markers.size());
            // a fix younger than five minutes is violet, an older one red
            assertEquals(270f, m.marker.getIcon().getHue(), 0);
        } finally {
            set(0x13, 0xFC03, 1, seed);
        }

        m.marker.showInfoWindow();
        // The info window is looked up as the last child of the map fragment's view.
        ViewGroup mapView = (ViewGroup) m.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        // The second text view in the window holds the multi-line snippet.
        assertTrue(find(window, TextView.class).get(1).getText().toString().contains("\n"));
        window.performClick();
        next(m, GpsStatusActivity.class);
    }

    @Test
    public void gpsDetailsListAndShareText() {
        MapActivity m = openMap();
        // The info-window click handler is called directly instead of clicking through the map.
        m.onInfoWindowClick(m.marker);
        GpsStatusActivity g = Robolectric.buildActivity(GpsStatusActivity.class, next(m, GpsStatusActivity.class)).setup().get();
        ListView list = g.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        String rows = "";
        // The text views of each row are joined with "|" into one string, so a single `contains`
        // check covers all seven rows.
        for (int i = 0; i < 7; i++) rows += find(list.getAdapter().getView(i, null, list), TextView.class).stream()
                .map(t -> t.getText().toString()).reduce("", (a, b) -> a + b + "|");
        // Coordinates are shown as degrees, minutes and seconds. For 59.9139: 0.9139 × 60 = 54.834
        // minutes, and 0.834 × 60 ≈ 50 seconds. For 10.7522: 0.7522 × 60 = 45.132 minutes, and
        // 0.132 × 60 = 7.92, shown as 07, so seconds are cut off rather than rounded.
        assertTrue(rows, rows.contains("59° 54' 50\"") && rows.contains("10° 45' 07\"") && rows.contains("123 m"));

        // Sharing wraps an `ACTION_SEND` intent inside a chooser. The inner intent is read from
        // `EXTRA_INTENT`.
        g.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = Shadows.shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": Volvo V70 AB12345"));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text has the maps search URL template, then "lat,lon", then a newline.
        assertTrue(text, text.contains(g.getString(R.string.google_maps_search_url_template) + "59.9139,10.7522\n"));
        assertTrue(text, text.contains("59° 54' 50\"  " + g.getString(R.string.N)));
    }

    @Test
    public void statusPagesShowWarmUpBatteryAndSecurity() {
        PB1DashboardActivity d = openDashboard().get();
        // The first two pages are read straight from the adapter. The security page is read only
        // after the pager has moved to it and the looper has settled.
        View warm = d.statusPanelAdapter.getItem(0).getView(), battery = d.statusPanelAdapter.getItem(1).getView();
        assertEquals(d.getString(R.string.plugged_in), text(warm, R.id.cable));
        assertEquals("-5" + d.getString(R.string.symbol_degree), text(warm, R.id.inside_temp));
        assertEquals("-8" + d.getString(R.string.symbol_degree), text(warm, R.id.outside_temp));
        assertEquals(View.VISIBLE, warm.findViewById(R.id.next_pick_up_details).getVisibility());
        assertFalse(text(warm, R.id.next_pickup_time).isEmpty());
        assertEquals(String.format("%.1fV", 12.6f), text(battery, R.id.battery_volt));
        assertEquals(d.getString(R.string.battery_level), text(battery, R.id.textView1));
        d.statusPanelPager.setCurrentItem(2);
        settle();
        View security = d.statusPanelAdapter.getItem(2).getView();
        assertEquals(d.getString(R.string.off_caps), text(security, R.id.security_status));
        assertEquals(d.getString(R.string.status_on), text(security, R.id.speed_status));
        assertEquals("110", text(security, R.id.speed_limit_value));
        assertEquals("AB12345", text(security, R.id.car_reg_no));

        set(0x10, 0xFC00, 6, false);
        set(0x10, 0xFC00, 4, -2500);
        set(0x12, 0xFC02, 8, 1350);
        // Before this block, attribute 6 is set to false, which drops the mains connection, and
        // attribute 4 gets -2500, which has no sensor reading. The battery attribute gets 1350,
        // which shows as 13.5 V. `finally` writes 1264 back, a value that formats to the 12.6 V
        // read at the start.
        try {
            d.statusPanelPager.setCurrentItem(0);
            d.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            // The test waits until the service itself reports no mains. Only then are the page
            // views fetched again, instead of reusing the references taken before the refresh.
            waitFor(() -> !d.getUnit().getPB1Service().getMainsConnected());
            taskDone();
            warm = d.statusPanelAdapter.getItem(0).getView();
            battery = d.statusPanelAdapter.getItem(1).getView();
            assertEquals(d.getString(R.string.unplugged), text(warm, R.id.cable));
            // no sensor reading
            assertEquals("--" + d.getString(R.string.symbol_degree), text(warm, R.id.inside_temp));
            // 13.5 V without mains is a charged battery, not charging
            assertEquals(String.format("%.1fV", 13.5f), text(battery, R.id.battery_volt));
            set(0x10, 0xFC00, 6, true);
            d.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            waitFor(() -> d.getUnit().getPB1Service().getMainsConnected());
            taskDone();
            battery = d.statusPanelAdapter.getItem(1).getView();
            // With mains back and the battery at 13.5 V, the page shows charging. The voltage is
            // made `INVISIBLE`, so it still keeps its space in the layout.
            assertEquals(d.getString(R.string.battery_charging), text(battery, R.id.textView1));
            assertEquals(View.INVISIBLE, battery.findViewById(R.id.battery_volt).getVisibility());
        } finally {
            set(0x10, 0xFC00, 6, true);
            set(0x10, 0xFC00, 4, -45);
            set(0x12, 0xFC02, 8, 1264);
        }
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * The settings screen is built from the intent that the dashboard's settings menu item
     * started.
     */
    static PB1SettingsActivity openSettings() {
        PB1DashboardActivity d = openDashboard().get();
        onTop(d);
        d.onOptionsItemSelected(new RoboMenuItem(R.id.pb1_menu_settings));
        return Robolectric.buildActivity(PB1SettingsActivity.class, next(d, PB1SettingsActivity.class)).setup().get();
    }

    /**
     * Clicks a settings row with a view the adapter builds fresh for that position. It returns the
     * intent that the click started, which is null if nothing started.
     */
    static Intent row(PB1SettingsActivity s, int pos) {
        onTop(s);
        s.list.performItemClick(s.list.getAdapter().getView(pos, null, s.list), pos, pos);
        return Shadows.shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        PB1SettingsActivity s = openSettings();
        // The rows are expected in exactly this order, and each is matched by the class-name
        // suffix of the screen it opens.
        String[] screens = {"RecipientListActivity", "PB1AlertSelectorActivity", "WarmupSettingsActivity",
                "GeneralSettingsActivity", "DeviceInformationActivity"};
        assertEquals(screens.length, s.list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++)
            assertTrue(screens[i], row(s, i).getComponent().getClassName().endsWith("." + screens[i]));
    }

    @Test
    public void alertSelectorWritesBatteryPowerCableAndGpai() {
        PB1SettingsActivity s = openSettings();
        // Row 1 of the settings list opens the alert selector.
        PB1AlertSelectorActivity a = Robolectric.buildActivity(PB1AlertSelectorActivity.class, row(s, 1)).setup().get();
        settle();
        RecyclerView rv = a.findViewById(R.id.recycler_view_pb1_notifications);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Each row toggles its own bit. Row 0 clears 0x01 of attribute 0x10 on cluster 0xFC02,
        // taking 0x05 to 0x04. Row 2 clears attribute 0x10 on cluster 0xFC00, from 1 to 0. Row 1
        // then clears 0x04, taking 0x04 to 0. The waits follow that order, so the expected values
        // hold only if the clicks happen in this sequence.
        try {
            rv.getChildAt(0).performClick();
            waitFor(() -> attr(0x12, 0xFC02, 0x10).getAsInt() == 0x04);
            rv.getChildAt(2).performClick();
            waitFor(() -> attr(0x10, 0xFC00, 0x10).getAsInt() == 0);
            rv.getChildAt(1).performClick();
            waitFor(() -> attr(0x12, 0xFC02, 0x10).getAsInt() == 0);
            taskDone();
            assertTrue(a.isUnitOnline());
            // After the writes, the row 1 checkbox is read from the view the recycler now shows.
            assertFalse(((CheckBox) rv.getChildAt(1).findViewById(R.id.check_box_pb1_notification)).isChecked());
        } finally {
            set(0x12, 0xFC02, 0x10, 0x05);
            set(0x10, 0xFC00, 0x10, 0x01);
        }
    }

    @Test
    public void alwaysOnIsReadAndWritten() {
        PB1SettingsActivity s = openSettings();
        set(0x10, 0xFC00, 8, true);
        try {
            WarmupSettingsActivity w = Robolectric.buildActivity(WarmupSettingsActivity.class, row(s, 2)).setup().get();
            // The list adapter is set only after the screen's asynchronous read completes.
            waitFor(() -> w.listView.getAdapter() != null);
            // The checkbox is unchecked while attribute 8 is true, and clicking it writes false.
            // The box therefore shows the inverse of that attribute.
            CheckBox box = (CheckBox) ((ListItem) w.listView.getAdapter().getItem(0)).rightView;
            assertFalse(box.isChecked());
            box.performClick();
            waitFor(() -> !attr(0x10, 0xFC00, 8).getAsBoolean());
            taskDone();
            // The adapter is read again, so the checked state and the description in row 1 come
            // from the reloaded list.
            assertTrue(((CheckBox) ((ListItem) w.listView.getAdapter().getItem(0)).rightView).isChecked());
            assertEquals(w.getString(R.string.always_on_description_enabled), ((ListItem) w.listView.getAdapter().getItem(1)).text);
        } finally {
            set(0x10, 0xFC00, 8, false);
        }
    }
}
