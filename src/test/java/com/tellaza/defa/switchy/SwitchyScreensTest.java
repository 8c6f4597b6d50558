package com.tellaza.defa.switchy;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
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
import com.tellaza.defa.model.AccessoryInfoItem;
import com.tellaza.defa.switchy.activity.AccessoriesActivity;
import com.tellaza.defa.switchy.activity.AccessoryInfoActivity;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessDimplex;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessNobo;
import com.zalsavo.link.services.SwitchyService;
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import defa.server.StubServer;
import defa.server.ZigBeeUnit;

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
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = started.get(0).getComponent(); // the host's running task, read by BaseActivity.startActivity
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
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

    @Test
    public void accessoryDetailsNoboZoneDimplexTypeAndUnpair() throws Exception {
        ZigBeeUnit zb = TestApp.server().getZigBeeUnit(StubServer.SWITCHY_ID);
        SwitchyService s = (SwitchyService) unit().getSwitchyService();
        s.readDIYWDSensorLists();
        byte[] paired0 = s.zigBeeDataModel.getAttribute(260, 2, 0xFD04, 0).getByteArray();
        byte[] unpaired0 = s.zigBeeDataModel.getAttribute(260, 2, 0xFD04, 1).getByteArray();
        int now = (int) (System.currentTimeMillis() / 1000 - 946684800L);
        ByteBuffer b = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x01020304).put((byte) 0x11).put((byte) 7).put((byte) 0x2C).put((byte) 0xC8).put((byte) 0x09).put((byte) 0).putInt(now);
        b.putInt(5005).put((byte) 0x11).put((byte) 5).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0).putInt(now);
        zb.setAttribute(260, 2, 0xFD04, 0, b.array());
        try {
            AccessoryInfoActivity nobo = openAccessory("004 003 002 001");
            assertEquals(nobo.getString(R.string.least_device_name_nobo), nobo.getSupportActionBar().getTitle().toString());
            ListView rows = nobo.accessoryInfoList;
            assertEquals(nobo.getString(R.string.accessory_label_last_communication), item(rows, 0).text);
            assertEquals("004 003 002 001", item(rows, 1).detail);
            assertEquals(nobo.getString(R.string.zone_2), item(rows, 2).detail);
            Shadows.shadowOf(rows).performItemClick(2);
            Shadows.shadowOf((ListView) Shadows.shadowOf(dialog()).getView()).performItemClick(3);
            await(() -> ((SbWirelessNobo) accessory(0x01020304)).getZone() == SbZone.ZONE_4);

            AccessoryInfoActivity dimplex = openAccessory("5005");
            assertEquals(dimplex.getString(R.string.accessory_dimplex_configuration_digiheat), item(dimplex.accessoryInfoList, 2).detail);
            Shadows.shadowOf(dimplex.accessoryInfoList).performItemClick(2);
            Shadows.shadowOf((ListView) Shadows.shadowOf(dialog()).getView()).performItemClick(1);
            await(() -> ((SbWirelessDimplex) accessory(5005)).getDimplexType() == SbDimplexType.ORION);

            nobo = openAccessory("004 003 002 001");
            Shadows.shadowOf(nobo).clickMenuItem(R.id.unpair);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> accessory(0x01020304) == null);
        } finally {
            zb.setAttribute(260, 2, 0xFD04, 0, paired0);
            zb.setAttribute(260, 2, 0xFD04, 1, unpaired0);
        }
    }

    /** Opens the accessories list, then the details of the row showing this serial, with the intent the row carries. */
    AccessoryInfoActivity openAccessory(String serial) {
        AccessoriesActivity a = Robolectric.buildActivity(AccessoriesActivity.class, new Intent(app, AccessoriesActivity.class)).setup().get();
        Intent[] open = new Intent[1];
        await(() -> {
            for (int i = 0; a.accessoriesList.getAdapter() != null && i < a.accessoriesList.getAdapter().getCount(); i++) {
                ListItem it = (ListItem) a.accessoriesList.getAdapter().getItem(i);
                if (serial.equals(it.detail)) open[0] = it.onSelectIntent;
            }
            return open[0] != null;
        });
        return Robolectric.buildActivity(AccessoryInfoActivity.class, open[0]).setup().get();
    }

    static AccessoryInfoItem item(ListView list, int i) { return (AccessoryInfoItem) list.getAdapter().getItem(i); }

    SbNordicWirelessUnit accessory(long id) {
        for (SbNordicWirelessUnit u : unit().getSwitchyService().getDIYWDPairedList()) if (u.getId() == id) return u;
        return null;
    }

    void unpair(long id) {
        try { unit().getSwitchyService().cmdDIYWDUnpairUnit(id); } catch (Exception ignored) { }
    }
}
