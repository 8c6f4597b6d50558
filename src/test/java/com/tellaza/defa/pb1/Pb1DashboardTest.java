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
import org.robolectric.fakes.RoboMenuItem;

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
}
