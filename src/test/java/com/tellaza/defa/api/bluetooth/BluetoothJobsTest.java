package com.tellaza.defa.api.bluetooth;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.bluetooth.scanner.BluetoothScannerActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.model.Device;

import defa.ble.BleUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BluetoothJobsTest {
    Application app;
    BleUnit unit;
    BluetoothService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        unit = BleUnit.install(app);
        service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.binder);
    }

    @After
    public void tearDown() {
        unit.close();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    Device stored(String id) {
        return ((DaggerAppComponent) ((DEFALinkApplication) app).getAppComponent()).provideDeviceRepository().where().equalTo("id", id).findFirst();
    }

    @Test
    public void scanAndPairSavesUnitAndOpensPortal() {
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        waitFor(() -> portal.presenter != null);
        portal.presenter.javascriptInterface.scanForBleUnits("");
        waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(BluetoothScannerActivity.class.getName(), next.getComponent().getClassName());
        BluetoothScannerActivity scanner = Robolectric.buildActivity(BluetoothScannerActivity.class, next).setup().get();
        waitFor(() -> scanner.adapter != null && scanner.adapter.getCount() > 0);
        assertEquals(unit.serialNumber(), scanner.adapter.devices.get(0).serialNumber);
        scanner.findViewById(R.id.pair).performClick();
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> stored(unit.address) != null && "Bluetooth Hub".equals(stored(unit.address).getAlias()));
        Device d = stored(unit.address);
        assertEquals(unit.serialNumber(), d.getSerialNumber());
        assertEquals("Bluetooth Hub", unit.getString(BleUnit.ALIAS));
        assertTrue(Math.abs(unit.getInt(BleUnit.UTC) - System.currentTimeMillis() / 1000) < 60);
    }
}
