package com.tellaza.defa.switchy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.splash.SplashScreenActivity;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.model.ListItem;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.switchy.activity.AccessoriesActivity;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.unit.SwitchyUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import defa.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Switchy accessories, calendar and zone screens, reached through the splash with the Switchy unit stored as current. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class SwitchyScreensTest {
    DEFALinkApplication app;

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The portal's unit list stored, the Switchy unit as current, then the splash selects it and opens its dashboard. */
    @Before
    public void selectSwitchy() {
        app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
        DaggerAppComponent c = (DaggerAppComponent) app.getAppComponent();
        PreferenceRepository prefs = c.providePreferenceRepositoryProvider.get();
        List<UnitInfo> units = new ArrayList<>();
        c.provideCoreLinkApiProvider.get().fetchUnits().subscribe(units::addAll, e -> fail(e.toString()));
        await(() -> !units.isEmpty());
        prefs.putUnits(units);
        for (UnitInfo u : units) if (u.getUnitId() == StubServer.SWITCHY_ID) prefs.putCurrentUnit(u);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        List<Intent> started = new ArrayList<>();
        await(() -> {
            Intent i;
            while ((i = Shadows.shadowOf(splash).getNextStartedActivity()) != null) started.add(i);
            return started.size() >= 2;
        });
        assertEquals(SwitchyDashboardActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    SwitchyUnit unit() { return (SwitchyUnit) app.getUnit(); }

    static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestDialog(); }

    @Test
    public void accessoriesListedByZoneAndPairedBySerial() {
        ActivityController<AccessoriesActivity> ctl = Robolectric.buildActivity(AccessoriesActivity.class,
                new Intent(app, AccessoriesActivity.class)).setup();
        AccessoriesActivity a = ctl.get();
        ListView list = a.accessoriesList;
        await(() -> list.getAdapter() != null && unit().getSwitchyService().getDIYWDUnpairedList() != null);
        int before = unit().getSwitchyService().getDIYWDPairedList().size();
        ListItem header = (ListItem) list.getAdapter().getItem(0);
        assertEquals(ListItem.Type.HEADER, header.type);
        assertEquals(before + 1, list.getAdapter().getCount());
        int unpairedId = unit().getSwitchyService().getDIYWDUnpairedList().get(0).getId();
        try {
            Shadows.shadowOf(a).clickMenuItem(R.id.add);
            ((EditText) dialog().findViewById(R.id.serial_number)).setText("12-345-6");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                    && Shadows.shadowOf(dialog()).getMessage() != null);
            assertEquals(a.getString(R.string.accessory_list_invalid_serial_number_message), Shadows.shadowOf(dialog()).getMessage().toString());
            dialog().dismiss();
            Shadows.shadowOf(a).clickMenuItem(R.id.add);
            ((EditText) dialog().findViewById(R.id.serial_number)).setText(String.valueOf(unpairedId));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> list.getAdapter().getCount() > before + 1);
            boolean found = false;
            for (SbNordicWirelessUnit u : unit().getSwitchyService().getDIYWDPairedList()) found |= u.getId() == unpairedId;
            assertTrue(found);
        } finally {
            unpair(unpairedId);
        }
    }

    void unpair(long id) {
        try { unit().getSwitchyService().cmdDIYWDUnpairUnit(id); } catch (Exception ignored) { }
    }
}
