/*
 * Before each test, this base installs a BleUnit, saves a matching Device in the repository, and
 * creates the BluetoothService by hand. The service's binder is registered so the app's
 * bindService calls receive it. setUp returns only when the service's Bluetooth component exists,
 * its devices controller holds the unit's address, and the stored device is no longer offline.
 * Subclasses then read the stored copy through stored(), reach the Bluetooth API through api(),
 * open the portal with openPortal() and poll with waitFor.
 */
package com.tellaza.defa.futura2;

import android.app.Application;
import android.content.ComponentName;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;

import defa.ble.BleUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Bluetooth unit stored as pairing stores it, reconnected by the running BluetoothService (stand-in unit). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class StoredUnitTestBase {
    protected Application app;
    protected BleUnit unit;
    protected BluetoothService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        unit = BleUnit.install(app);
        // MODE is set before the Device is saved and the service connects.
        unit.put(BleUnit.MODE, 2, 1);
        // Stored as pairing stores it (DevicesController.saveDevice -> DeviceRepository.save); the service reconnects it.
        repo().save(new Device(unit.address, 110, unit.name, "BLUETOOTH", unit.serialNumber(), true, false, 2, 123, 14,
                true, 2, true, false, false, -5.5f, 12.5f, false, 0L, unit.getString(BleUnit.WEEKLY1),
                unit.getString(BleUnit.WEEKLY2), false, false, 0, 0, null));
        // stored() returns null until the save is visible to queries.
        waitFor(() -> stored() != null);
        service = Robolectric.buildService(BluetoothService.class).create().get();
        // Binds to this component name receive the binder of the service built above, not a new
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.binder);
        waitFor(() -> service.bluetoothComponent != null && api().devicesController.devices.containsKey(unit.address)
                && !stored().isOffline());
    }

    @After
    public void tearDown() {
        unit.close();
    }

    /**
     * The main looper is idled before the first check, so work already posted counts toward the
     * condition.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    protected DeviceRepository repo() {
        return ((DaggerAppComponent) ((DEFALinkApplication) app).getAppComponent()).provideDeviceRepository();
    }

    protected Device stored() {
        // This returns null when no Device has the unit's address as its id.
        return repo().where().equalTo("id", unit.address).findFirst();
    }

    protected WebViewActivity openPortal() {
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        waitFor(() -> portal.presenter != null && portal.presenter.view != null);
        return portal;
    }

    protected BluetoothApi api() {
        return ((DaggerBluetoothComponent) service.bluetoothComponent).provideBluetoothApiProvider.get();
    }
}
