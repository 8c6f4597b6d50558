/*
 * Robolectric tests for the screens that reach Bluetooth through a bound BluetoothService: the web
 * portal's presenter, the unit scanner and the help screen. A test that needs Bluetooth installs a
 * simulated unit with BleUnit.install and builds the service with createService, which registers
 * the service's binder. It then drives the screens and closes the units in finally, so later tests
 * start without them. The scanner test answers the permission, Bluetooth and GPS prompts in the
 * order the scanner raises them. The help test checks that the scan pauses while help opens and
 * can be started again afterwards.
 */
package com.tellaza.defa.activity.bluetooth;

import static com.tellaza.defa.api.bluetooth.BluetoothJobsTest.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.bluetooth.scanner.BluetoothScannerActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.model.Device;

import defa.ble.BleUnit;
import defa.start.HostTasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BluetoothScreensTest {
    /**
     * Robolectric's application for this test, shared by the helper and every test; the bind
     * registration and permission changes are made on its shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and creates a real BluetoothService, then tells the shadow application to answer a
     * bindService for that component with this service's binder. Without the registration a
     * binding activity would get no binder. Call it before building the activities that should
     * bind.
     */
    BluetoothService createService() {
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.binder);
        return service;
    }

    @Test
    public void screensBindTheServiceForTheApiOrTakeTheNullComponentWithoutBluetoothLe() {
        // With no BLE unit installed and no service registered, the portal still gets a presenter,
        // but its bluetoothApi stays null.
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNotNull(portal.presenter);
        assertNull(portal.presenter.bluetoothApi);
        // Without a BLE service the scanner finishes straight after setup and toasts the reason.
        BluetoothScannerActivity scanner = Robolectric.buildActivity(BluetoothScannerActivity.class).setup().get();
        assertTrue(scanner.isFinishing());
        assertEquals("No BLE service", ShadowToast.getTextOfLatestToast());

        // From here a unit exists and the service is registered, so a newly built portal is
        // expected to bind.
        BleUnit unit = BleUnit.install(app);
        try {
            BluetoothService service = createService();
            WebViewActivity bound = Robolectric.buildActivity(WebViewActivity.class).setup().get();
            // Binding completes after setup returns, so the test polls rather than reading the
            // presenter at once.
            waitFor(() -> bound.presenter != null);
            // assertSame, because the presenter must hold the very BluetoothApi instance that the
            // service's component provides.
            assertSame(((DaggerBluetoothComponent) service.bluetoothComponent).provideBluetoothApiProvider.get(), bound.presenter.bluetoothApi);
        } finally {
            unit.close();
        }
    }

    @Test
    public void scannerAsksForLocationBluetoothAndGpsThenListsOnlyNewUnitsAndCancelsToPortal() {
        // unit is the one the list should show; known is a second advertised unit that is stored
        // below as an already added device, so the scanner must leave it out.
        BleUnit unit = BleUnit.install(app), known = new BleUnit(app, "C0:FF:EE:00:00:02", "DEFA Bluetooth Hub", 11111111, 705250, 2);
        BluetoothService service = createService();
        try {
            // A Bluetooth-family Device whose id is the known unit's address, written to the app's
            // device repository.
            Device d = new Device();
            d.setId(known.address);
            d.setFamily("BLUETOOTH");
            ((DaggerAppComponent) ((DEFALinkApplication) app).getAppComponent()).provideDeviceRepository().executeTransaction(r -> r.insertOrUpdate(d));
            // Location permissions are denied, the adapter is off and GPS is off, so the scanner
            // has to raise all three prompts.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(unit.adapter).setState(android.bluetooth.BluetoothAdapter.STATE_OFF);
            LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            // The serial extra is present but null.
            BluetoothScannerActivity scanner = Robolectric.buildActivity(BluetoothScannerActivity.class,
                    new Intent(app, BluetoothScannerActivity.class).putExtra("serial", (String) null)).setup().get();
            waitFor(() -> scanner.presenter != null);
            // Grants exactly the permissions the scanner asked for and reports two grants, one for
            // each of the two location permissions denied above.
            String[] asked = shadowOf(scanner).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(asked);
            scanner.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            // Once the permissions are granted, the next prompt is the enable-Bluetooth dialog.
            AlertDialog enableBluetooth = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.enable_bluetooth), shadowOf(enableBluetooth).getTitle());
            enableBluetooth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(unit.adapter.isEnabled());
            unit.setAdapterEnabled(true);
            // The GPS dialog replaces the Bluetooth one, so the test waits until the latest dialog
            // is a different object.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != enableBluetooth);
            AlertDialog enableGps = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.enabled_gps_provider), shadowOf(enableGps).getTitle());
            enableGps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The GPS prompt's positive button opens the system location settings; the test then
            // turns the provider on itself, as a user would on that screen.
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(scanner).getNextStartedActivity().getAction());
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

            // Waits for the first listed unit, then for another 1.2 s, so that a late entry for
            // the known unit would have time to appear before the count is checked.
            waitFor(() -> scanner.adapter.getCount() > 0);
            long later = System.currentTimeMillis() + 1200;
            waitFor(() -> System.currentTimeMillis() > later);
            // Only the installed unit is listed, with its address as objectId and its serial
            // number.
            assertEquals(1, scanner.adapter.getCount());
            assertEquals(unit.address, scanner.adapter.devices.get(0).objectId);
            assertEquals(unit.serialNumber(), scanner.adapter.devices.get(0).serialNumber);
            scanner.findViewById(R.id.cancel).performClick();
            ShadowLooper.idleMainLooper(); // ButterKnife re-enables clicks from the main looper
            // Cancel starts the portal with the cancel action and finishes the scanner.
            Intent back = shadowOf(scanner).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), back.getComponent().getClassName());
            assertEquals("com.tellaza.defa.ACTION_GATT_CONNECTION_CANCELED", back.getAction());
            assertTrue(scanner.isFinishing());
        } finally {
            // Both units are closed and the service destroyed even when an assertion fails, so
            // none of them reach the next test.
            unit.close();
            known.close();
            service.onDestroy();
        }
    }

    @Test
    public void scannerHelpButtonOpensTheHelpScreenAndScanStartsAgainAfter() throws Exception {
        BleUnit unit = BleUnit.install(app);
        BluetoothService service = createService();
        try {
            // Starts the portal as a host task so that the bridge call below runs on a live
            // presenter.
            WebViewActivity portal = (WebViewActivity) HostTasks.start(new Intent(app, WebViewActivity.class));
            waitFor(() -> portal.presenter != null);
            portal.presenter.javascriptInterface.scanForBleUnits("");
            // The bridge call starts the scanner asynchronously, so the test polls for the queued
            // intent and then starts it itself.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            BluetoothScannerActivity scanner = (BluetoothScannerActivity) HostTasks.start(shadowOf(app).getNextStartedActivity());
            waitFor(() -> scanner.presenter != null && scanner.presenter.isScanning);
            // Opening help must stop a running scan before the help screen starts.
            scanner.findViewById(R.id.help).performClick();
            assertFalse(scanner.presenter.isScanning);
            Intent link = shadowOf(app).getNextStartedActivity();
            // Exactly one activity resolves the help intent.
            assertEquals(1, app.getPackageManager().queryIntentActivities(link, 0).size());
            BluetoothHelpActivity help = (BluetoothHelpActivity) HostTasks.start(link);
            // The help screen lists ten sections; index 9 is the last one and must carry the
            // still-no-success body.
            assertEquals(10, help.binding.sections.getAdapter().getItemCount());
            assertEquals(app.getString(R.string.bluetooth_pairing_guide), help.getSupportActionBar().getTitle());
            assertEquals(app.getString(R.string.bluetooth_still_no_success_body), help.sections.get(9).body);
            help.onBackPressed();
            assertTrue(help.isFinishing());
            // After help closes, the scanning_start menu item starts the scan again.
            assertTrue(shadowOf(scanner).clickMenuItem(R.id.scanning_start));
            assertTrue(scanner.presenter.isScanning);
        } finally {
            unit.close();
            service.onDestroy();
        }
    }
}
