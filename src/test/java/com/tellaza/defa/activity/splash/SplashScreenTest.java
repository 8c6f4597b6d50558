/*
 * Tests the launcher's routing. launch starts the splash with a launcher intent, idles the main
 * looper until the splash finishes, then drains the started-activity intents from the
 * application's shadow. Each intent is put at the front of the list, so with the shadow giving the
 * most recent first, the list ends in start order. storeCurrentUnit picks a unit from the
 * logged-in user's units and saves it as the current one. Tests run with a stored login unless
 * their config swaps in the plain TestApp.
 */
package com.tellaza.defa.activity.splash;

import android.content.Intent;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.model.UnitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The launcher routes by the stored login and current unit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class SplashScreenTest {
    final DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
    /**
     * The preference repository from the app's Dagger component, used to set or clear the stored
     * current unit.
     */
    final PreferenceRepository preference = ((DaggerAppComponent) app.getAppComponent()).providePreferenceRepositoryProvider.get();

    /** Launches the splash as the launcher does and returns the screens it opened, in start order. */
    List<String> launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Allows ten seconds, polling every 20 ms with the looper idled each time, because routing
        // can finish on background work.
        long end = System.currentTimeMillis() + 10000;
        while (!splash.isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<String> opened = new ArrayList<>();
        Intent i;
        while ((i = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are skipped.
            if (i.getComponent() != null) opened.add(0, i.getComponent().getClassName());
        }
        return opened;
    }

    void storeCurrentUnit(int id) throws Exception {
        // Loads the user's units and stores the one with the given id. If no unit has that id,
        // nothing is stored and the previous current unit stays; with duplicate ids the last one
        // wins.
        for (UnitInfo u : app.getUserService().loadUnits()) {
            if (u.getUnitId() == id) preference.putCurrentUnit(u);
        }
    }

    @Test
    public void storedLoginAndUnitOpenThePortalWithTheUnitsDashboard() throws Exception {
        storeCurrentUnit(TestApp.server().getPb1UnitId());
        // A stored PB1 opens the portal and then the PB1 dashboard, and the unit service now holds
        // that unit.
        assertEquals(List.of(WebViewActivity.class.getName(), PB1DashboardActivity.class.getName()), launch());
        assertEquals(Integer.valueOf(TestApp.server().getPb1UnitId()), app.getUnit().getUnitService().getUnitInfo().getUnitId());
    }

    @Test
    @Config(application = TestApp.class)
    public void withoutLoginThePortalOpens() throws Exception {
        // Without a stored login, only the portal opens.
        assertEquals(List.of(WebViewActivity.class.getName()), launch());
    }

    @Test
    public void routingByUnitTypeAndErrors() throws Exception {
        storeCurrentUnit(TestApp.server().getSmartBaseUnitId());
        // A SmartBase routes to the Switchy dashboard.
        assertEquals(List.of(WebViewActivity.class.getName(), SwitchyDashboardActivity.class.getName()), launch());

        // A current unit id that the user does not have leads to the portal alone.
        preference.putCurrentUnit(new UnitInfo(4242, ApplicationType.DEFA_PB1, "", "Gone", "", 0, "", "", 0, "", false, "", null, null));
        assertEquals(List.of(WebViewActivity.class.getName()), launch());

        // Removing the current unit leaves only the portal as well.
        preference.delete(PreferenceRepository.CURRENT_UNIT);
        assertEquals(List.of(WebViewActivity.class.getName()), launch());
    }
}
