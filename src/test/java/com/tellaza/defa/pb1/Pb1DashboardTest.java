package com.tellaza.defa.pb1;

import android.view.View;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import com.tellaza.defa.ui.seekbar.StateSeekBar;

import static com.tellaza.defa.pb1.Pb1Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class Pb1DashboardTest {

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

        server().getZigBeeUnit(1001).setAttribute(DEFA, 0x11, 0xFC01, 0x11, 130);
        try {
            d.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            waitFor(() -> d.getUnit().getPB1Service().getSpeedLimit() == 130);
            settle();
            assertTrue(((SecurityPanel) d.dashboardPanels.get(1)).speedLimitView.getText().toString().startsWith("130"));
        } finally {
            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x11, 0xFC01, 0x11, 110);
        }
    }

    @Test
    public void warmUpSwitchWritesTheSettingAndWarnsWithoutPower() {
        PB1DashboardActivity d = openDashboard().get();
        WarmUpPanel warmUp = (WarmUpPanel) d.dashboardPanels.get(0);
        assertEquals(1, warmUp.slider.getState());
        try {
            tapState(warmUp.slider, 2);
            waitFor(() -> attr(0x10, 0xFC00, 2).getAsInt() == 0);
            settle();
            assertEquals(2, warmUp.slider.getState());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x10, 0xFC00, 6, false);
            tapState(warmUp.slider, 0);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(1, attr(0x10, 0xFC00, 2).getAsInt());
            assertEquals(d.getString(R.string.warmup_not_started_power_disconnected),
                    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(0, warmUp.slider.getState());
        } finally {
            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x10, 0xFC00, 6, true);
            server().getZigBeeUnit(1001).setAttribute(DEFA, 0x10, 0xFC00, 2, 2);
        }
    }

    /** A tap on a state label of the slider. */
    static void tapState(StateSeekBar bar, int state) {
        settle();
        bar.recyclerView.findViewHolderForAdapterPosition(state).itemView.performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
