/*
 * Tests the alerts screen of the stub server's SmartBase unit by the route a user takes: the unit
 * is selected as the current unit, its device-information screen is opened, and the alerts menu
 * item starts BaseAlertsActivity with the Intent that screen built. Each test starts from an empty
 * alert list on the server and adds alerts there. After each action (loading, marking read,
 * deleting a selection, refreshing, deleting all, a delete the server refuses) it waits until the
 * list view and the server agree.
 */
package com.tellaza.defa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.settings.DeviceInformationActivity;
import com.tellaza.defa.adapter.AlertListAdapter;

import defa.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.tellaza.defa.activity.LinkUnit.waitFor;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class BaseAlertsActivityTest {
    static final int UNIT = StubServer.SMARTBASE_ID;
    /**
     * TestApp's single static server, the same one the application talks to, so alerts added here
     * appear in the app.
     */
    StubServer server = TestApp.server();

    @Before
    public void clearAlerts() {
        // The server outlives each test, so without this the alerts left by one test would be
        // shown in the next.
        server.clearAlerts(UNIT);
    }

    BaseAlertsActivity openAlerts() {
        LinkUnit.select(UNIT);
        DeviceInformationActivity info = LinkUnit.open(DeviceInformationActivity.class);
        Shadows.shadowOf(info).clickMenuItem(R.id.menu_alerts);
        return LinkUnit.next(info, BaseAlertsActivity.class);
    }

    static int shown(BaseAlertsActivity a) {
        // Gives -1 before any adapter is set, so a wait for 0 only passes once an empty list has
        // actually loaded.
        return a.alertsListView.getAdapter() == null ? -1 : a.alertsListView.getAdapter().getCount();
    }

    @Test
    public void alertsLoadMarkReadDeleteSelectedDeleteAllRefresh() {
        int first = server.addAlert(UNIT, "Door open", true);
        server.addAlert(UNIT, "Battery low", false);
        BaseAlertsActivity a = openAlerts();
        waitFor(() -> shown(a) == 2);
        // Opening the list marks every alert read on the server, including "Battery low", which
        // was added unread.
        assertTrue(server.getAlerts(UNIT).stream().allMatch(o -> o.get("read").getAsBoolean()));

        // long-press the first row, delete the selection from the action bar
        a.alertsListView.getOnItemLongClickListener().onItemLongClick(a.alertsListView, a.alertsListView.getChildAt(0), 0, 0);
        AlertListAdapter adapter = (AlertListAdapter) a.alertsListView.getAdapter();
        assertTrue(adapter.selectMode);
        // The long-pressed row 0 is expected to hold the first alert added, "Door open".
        assertEquals(first, adapter.selectedItems.get(0).getId());
        a.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(R.id.delete));
        // All three conditions are waited for together, since the server delete, the reload and
        // the end of the action mode each settle while the loop idles.
        waitFor(() -> server.getAlerts(UNIT).size() == 1 && shown(a) == 1 && a.actionMode == null);
        assertFalse(((AlertListAdapter) a.alertsListView.getAdapter()).selectMode);

        // refresh shows what came in meanwhile
        server.addAlert(UNIT, "Mains lost", true);
        Shadows.shadowOf(a).clickMenuItem(R.id.refresh);
        waitFor(() -> shown(a) == 2);

        // delete all after confirming, then the empty state
        Shadows.shadowOf(a).clickMenuItem(R.id.delete_all);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(a) == 0);
        assertTrue(server.getAlerts(UNIT).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_alert).getVisibility());
        assertEquals(a.getString(R.string.no_alerts), ((android.widget.TextView) a.findViewById(R.id.empty_alert)).getText().toString());
        Shadows.shadowOf(a).clickMenuItem(R.id.delete_all);
        assertEquals(a.getString(R.string.no_alerts_to_clear), ShadowToast.getTextOfLatestToast());
    }

    static CheckBox box(BaseAlertsActivity a, int row) {
        // Runs 100 ms of main-looper time so the list redraws its rows before a row's check box is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a.alertsListView.getChildAt(row).findViewById(R.id.alert_chk);
    }

    @Test
    public void selectionDecidesWhatIsDeletedAndARefusedDeleteIsReported() {
        server.addAlert(UNIT, "One", false);
        int second = server.addAlert(UNIT, "Two", false);
        server.addAlert(UNIT, "Three", true);
        BaseAlertsActivity a = openAlerts();
        waitFor(() -> shown(a) == 3);
        a.alertsListView.getOnItemLongClickListener().onItemLongClick(a.alertsListView, a.alertsListView.getChildAt(0), 0, 0);
        // The long-press puts every row in select mode: row 1's box becomes visible and row 0's is
        // ticked.
        assertEquals(View.VISIBLE, box(a, 1).getVisibility());
        assertTrue(box(a, 0).isChecked());
        box(a, 1).performClick();
        // Ticking row 1 and unticking row 0 leaves only "Two" selected, checked by id.
        box(a, 0).performClick();
        AlertListAdapter adapter = (AlertListAdapter) a.alertsListView.getAdapter();
        assertEquals(1, adapter.selectedItems.size());
        assertEquals(second, adapter.selectedItems.get(0).getId());

        // nothing left ticked: delete only closes the selection
        box(a, 1).performClick();
        a.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(R.id.delete));
        ShadowLooper.idleMainLooper();
        assertNull(a.actionMode);
        assertEquals(3, server.getAlerts(UNIT).size());

        // the ticked alert went away on the server meanwhile: the refusal is shown, the list is reloaded
        a.alertsListView.getOnItemLongClickListener().onItemLongClick(a.alertsListView, a.alertsListView.getChildAt(0), 0, 0);
        // Clearing the server after the long-press leaves the selected alert "One" gone there, and
        // "Four" becomes the only alert a reload can show.
        server.clearAlerts(UNIT);
        server.addAlert(UNIT, "Four", false);
        ShadowToast.reset();
        a.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(R.id.delete));
        waitFor(() -> shown(a) == 1 && a.actionMode == null);
        // The toast for the refusal carries the server's 404 status; the text is also passed as
        // the failure message so a mismatch shows it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
    }
}
