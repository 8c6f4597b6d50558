/*
 * Tests the device information screen, opened from a unit's settings screen against the stub
 * server. rows flattens the list adapter into an ordered map from label to value, with each
 * section header keyed as "# " plus its title, so the tests can look up a row by its label.
 * refreshShown builds the options menu on a fake menu to see whether the refresh item is visible.
 * The PB1 test also changes one attribute on the stub server and restores it in finally.
 */
package com.tellaza.defa.activity.settings;

import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.LinkUnit;
import com.tellaza.defa.pb1.activity.PB1SettingsActivity;
import com.tellaza.defa.switchy.activity.SwitchySettingsActivity;

import defa.server.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.tellaza.defa.activity.LinkUnit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class DeviceInformationActivityTest {
    /**
     * A LinkedHashMap keeps the screen's row order. A header row becomes the key "# title" with
     * the title as its value, so it cannot collide with a data row of the same label. When two
     * data rows share a label, only the last value is kept.
     */
    static Map<String, String> rows(DeviceInformationActivity a) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.list)).getAdapter();
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < ad.getCount(); i++) {
            BasicNameValuePair p = (BasicNameValuePair) ad.getItem(i);
            m.put(p.getName().equals("listview_header_item") ? "# " + p.getValue() : p.getName(), p.getValue());
        }
        return m;
    }

    /**
     * Runs create and then prepare on a RoboMenu, as the framework would, so that visibility
     * changed in onPrepareOptionsMenu is counted.
     */
    static boolean refreshShown(DeviceInformationActivity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.refresh).isVisible();
    }

    @Test
    public void pb1FinderRowsAndTheirRefresh() {
        // The unit has to be selected before the screen opens, because the screen shows the
        // selected unit.
        LinkUnit.select(StubServer.PB1_ID);
        DeviceInformationActivity a = LinkUnit.fromSettings(PB1SettingsActivity.class, DeviceInformationActivity.class);
        Map<String, String> rows = rows(a);
        assertEquals("5551001", rows.get(a.getString(R.string.subscription_number)));
        assertTrue(rows.containsKey("# " + a.getString(R.string.finder_feature_name)));
        assertEquals("18 %", rows.get(a.getString(R.string.gsm_signal_strength)));
        assertEquals("12 m", rows.get(a.getString(R.string.gps_accuracy)));
        assertTrue(refreshShown(a));

        // Changes one attribute of the PB1 unit on the stub server from 18 to 64; after a refresh
        // the screen should show "64 %" where it showed "18 %". The finally puts 18 back so other
        // tests see the original value.
        TestApp.server().getZigBeeUnit(StubServer.PB1_ID).setAttribute(0xCABB, 1, 0xFC10, 0x41, 64);
        try {
            Shadows.shadowOf(a).clickMenuItem(R.id.refresh);
            // The refresh is asynchronous, so the rows are read again on each poll.
            waitFor(() -> "64 %".equals(rows(a).get(a.getString(R.string.gsm_signal_strength))));
        } finally {
            TestApp.server().getZigBeeUnit(StubServer.PB1_ID).setAttribute(0xCABB, 1, 0xFC10, 0x41, 18);
        }
    }

    @Test
    public void rowsByUnitType() {
        LinkUnit.select(StubServer.SWITCHY_ID);
        DeviceInformationActivity a = LinkUnit.fromSettings(SwitchySettingsActivity.class, DeviceInformationActivity.class);
        Map<String, String> rows = rows(a);
        assertEquals("5551002", rows.get(a.getString(R.string.subscription_number)));
        assertEquals("0000 0000 00004721 00 22 31", rows.get(a.getString(R.string.serial_number)));
        // A Switchy shows a serial number but no CCID row, and no refresh item.
        assertFalse(rows.containsKey(a.getString(R.string.ccid)));
        assertFalse(refreshShown(a));

        // The SmartBase opens through the same Switchy settings screen and shows a CCID, no serial
        // number and exactly three rows.
        LinkUnit.select(StubServer.SMARTBASE_ID);
        a = LinkUnit.fromSettings(SwitchySettingsActivity.class, DeviceInformationActivity.class);
        rows = rows(a);
        assertEquals("894700000000001003", rows.get(a.getString(R.string.ccid)));
        assertFalse(rows.containsKey(a.getString(R.string.serial_number)));
        assertEquals(3, rows.size());
    }
}
