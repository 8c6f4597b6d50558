/*
 * Drives the Switchy dashboard and the notification settings screen through a unit that goes
 * offline and comes back, using the server kept by SwitchyTestBase. After a refresh while the unit
 * is offline, the dashboard's error overlay must appear, and after a refresh once it is back
 * online, the overlay must vanish. The settings screen must report the unit offline without
 * leaving a dialog up, and it must load the unit again when resumed. Each wait also requires both
 * panels to have finished loading, so that the next refresh is not ignored.
 */
package com.tellaza.defa.switchy.activity;

import android.content.Intent;
import android.view.View;

import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.switchy.SwitchyTestBase;
import com.tellaza.defa.utility.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class SwitchyOfflineTest extends SwitchyTestBase {

    @Test
    public void offlineUnitShowsOverlayAndScreensReloadItWhenBack() {
        SwitchyDashboardActivity a = openDashboard(server.getSwitchyUnitId());
        View overlay = a.findViewById(R.id.error_overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        waitFor(() -> !a.alarmPanel.isLoading()); // refresh is ignored while either panel loads
        server.setUnitOnline(server.getSwitchyUnitId(), false);
        try {
            Shadows.shadowOf(a).clickMenuItem(R.id.refresh);
            waitFor(() -> overlay.getVisibility() == View.VISIBLE && !a.heatingPanel.isLoading() && !a.alarmPanel.isLoading());
            ActivityController<SwitchyNotificationSettingsActivity> c = Robolectric.buildActivity(SwitchyNotificationSettingsActivity.class,
                    new Intent(a, SwitchyNotificationSettingsActivity.class)).setup();
            // A null Dialog.dialog shows that the offline state was reached without an error
            // dialog left open.
            waitFor(() -> !c.get().isUnitOnline() && Dialog.dialog == null);
            server.setUnitOnline(server.getSwitchyUnitId(), true);
            c.pause().resume(); // back on screen: the unit is loaded again, then the settings are read
            // The follow-main intrusion switch becomes non-null only once the settings were read
            // after the unit came back, not merely once the online flag flipped.
            waitFor(() -> c.get().isUnitOnline() && unit().getSwitchyService().getFollowMainIntrusionAlarmSwitch() != null);
            Shadows.shadowOf(a).clickMenuItem(R.id.refresh);
            waitFor(() -> overlay.getVisibility() == View.INVISIBLE && !a.heatingPanel.isLoading() && !a.alarmPanel.isLoading());
        } finally {
            // Runs even when a wait or assertion fails, so the unit is not left offline on the
            // server.
            server.setUnitOnline(server.getSwitchyUnitId(), true);
        }
    }
}
