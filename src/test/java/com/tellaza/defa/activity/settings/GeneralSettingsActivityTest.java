/*
 * Tests the general settings screen, where a unit's aliases are edited in a text dialog and saved
 * on the stub server. value reads one row's value, edit clicks a row, types into the dialog and
 * confirms it, and unitService reaches the current unit's service for direct checks and restores.
 * Each test selects its unit first, because the screen works on the selected unit. The Switchy
 * test puts the old aliases back in finally, so the stub server keeps its values for other tests.
 */
package com.tellaza.defa.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.LinkUnit;
import com.tellaza.defa.pb1.activity.PB1SettingsActivity;
import com.tellaza.defa.switchy.activity.SwitchySettingsActivity;
import com.zalsavo.link.services.IUnitService;

import defa.server.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.tellaza.defa.activity.LinkUnit.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class GeneralSettingsActivityTest {
    /** Start-up with the service's demo account stored as the login. */
    public static class DemoUser extends TestApp {
        /**
         * The demo credentials are stored before super.onCreate so that start-up finds them
         * already saved. commit writes them synchronously, before start-up reads them.
         */
        @Override
        public void onCreate() {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("login_username", StubServer.DEMO_USER)
                    .putString("login_password", StubServer.DEMO_PASSWORD).commit();
            super.onCreate();
        }
    }

    /**
     * Row 0 holds the unit alias and, on a Switchy, row 1 holds the GPAI alias; the restore calls
     * in the first test use the same order.
     */
    static String value(GeneralSettingsActivity g, int row) {
        ListView l = g.findViewById(R.id.general_settings_list);
        return ((BasicNameValuePair) l.getAdapter().getItem(row)).getValue();
    }

    /**
     * Clicks the row with its index as both position and id. The latest dialog is the text dialog
     * that the click opened. Idling the main looper afterwards lets the work posted by the save
     * run.
     */
    static void edit(GeneralSettingsActivity g, int row, String text) {
        ListView l = g.findViewById(R.id.general_settings_list);
        l.performItemClick(null, row, row);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.text_input_dialog_input)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Goes through the application's current unit, so it acts on whichever unit was selected last.
     */
    static IUnitService unitService() {
        return ((DEFALinkApplication) RuntimeEnvironment.getApplication()).getUnit().getUnitService();
    }

    @Test
    public void switchyAliasesAreStoredOnTheServerAndShownAgain() throws Exception {
        LinkUnit.select(StubServer.SWITCHY_ID);
        GeneralSettingsActivity g = LinkUnit.fromSettings(SwitchySettingsActivity.class, GeneralSettingsActivity.class);
        // Keeps the current values so that the finally can restore them.
        String alias = value(g, 0), gpai = value(g, 1);
        try {
            edit(g, 0, "Cabin north");
            waitFor(() -> "Cabin north".equals(value(g, 0)));
            edit(g, 1, "Shed door");
            waitFor(() -> "Shed door".equals(value(g, 1)));
            // Selecting again and reopening the screen proves the new values come back from the
            // server rather than from the old screen.
            LinkUnit.select(StubServer.SWITCHY_ID);
            GeneralSettingsActivity again = LinkUnit.fromSettings(SwitchySettingsActivity.class, GeneralSettingsActivity.class);
            assertEquals("Cabin north", value(again, 0));
            assertEquals("Shed door", value(again, 1));
        } finally {
            unitService().updateAlias(alias);
            unitService().updateGPAIAlias(gpai);
        }
    }

    @Test
    public void refusedAliasShowsTheServersReasonAndKeepsTheOldOne() throws Exception {
        LinkUnit.select(StubServer.PB1_ID);
        GeneralSettingsActivity g = LinkUnit.fromSettings(PB1SettingsActivity.class, GeneralSettingsActivity.class);
        String alias = value(g, 0);
        // A blank alias is refused by the server; the test waits for a showing dialog whose
        // message contains the server's "1-40" text.
        edit(g, 0, "   ");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString().contains("1-40"));
        // After the refusal, both the screen and the server keep the old alias.
        assertEquals(alias, value(g, 0));
        assertEquals(alias, unitService().fetchUnitInfoById().getAlias());
    }

    @Test
    @Config(application = DemoUser.class)
    public void demoUserCannotChangeTheAlias() throws Exception {
        LinkUnit.select(StubServer.PB1_ID);
        GeneralSettingsActivity g = LinkUnit.fromSettings(PB1SettingsActivity.class, GeneralSettingsActivity.class);
        String alias = value(g, 0);
        // In demo mode the edit is refused on the device with a toast, and the server's alias
        // stays unchanged.
        edit(g, 0, "Mine now");
        assertEquals(g.getString(R.string.disabled_in_demo_mode_message), ShadowToast.getTextOfLatestToast());
        assertEquals(alias, unitService().fetchUnitInfoById().getAlias());
    }
}
