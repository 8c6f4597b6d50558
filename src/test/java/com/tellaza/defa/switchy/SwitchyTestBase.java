package com.tellaza.defa.switchy;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.splash.SplashScreenActivity;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.unit.SwitchyUnit;

import com.tellaza.defa.utility.Dialog;

import defa.server.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opens a Switchy unit the way the program does: stored current unit, then the splash selects it. */
public abstract class SwitchyTestBase {
    protected final StubServer server = TestApp.server();
    protected ActivityController<SwitchyDashboardActivity> dashboard;

    @Before
    public void noProgressDialogLeft() {
        Dialog.dialog = null; // static: a screen of an earlier test may have left one open
    }

    protected DEFALinkApplication app() {
        return (DEFALinkApplication) RuntimeEnvironment.getApplication();
    }

    protected SwitchyUnit unit() {
        return (SwitchyUnit) app().getUnit();
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // also lets layout frames run
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The checkbox of list row pos (as laid out on screen). */
    public static CheckBox rowBox(ListView list, int pos) {
        waitFor(() -> list.getChildCount() > pos);
        return list.getChildAt(pos).findViewById(R.id.notification_settings_item_checkbox);
    }

    /** Fetches the account's units with the app's own API and stores the one with this id as the current unit. */
    protected void storeCurrentUnit(int unitId) {
        DaggerAppComponent c = (DaggerAppComponent) app().getAppComponent();
        AtomicReference<List<UnitInfo>> units = new AtomicReference<>();
        c.provideCoreLinkApiProvider.get().fetchUnits().subscribe(units::set, e -> { throw new AssertionError(e); });
        waitFor(() -> units.get() != null);
        for (UnitInfo u : units.get())
            if (u.getUnitId() == unitId) c.providePreferenceRepositoryProvider.get().putCurrentUnit(u);
    }

    /** Splash -> selectDevice -> portal + dashboard; returns the dashboard after its first read. */
    protected SwitchyDashboardActivity openDashboard(int unitId) {
        storeCurrentUnit(unitId);
        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        waitFor(splash::isFinishing);
        Intent dash = Shadows.shadowOf(splash).getNextStartedActivity(); // the last of portal + dashboard
        assertEquals(SwitchyDashboardActivity.class.getName(), dash.getComponent().getClassName());
        dashboard = Robolectric.buildActivity(SwitchyDashboardActivity.class, dash).setup();
        SwitchyDashboardActivity a = dashboard.get();
        waitFor(() -> !a.heatingPanel.isLoading());
        return a;
    }
}
