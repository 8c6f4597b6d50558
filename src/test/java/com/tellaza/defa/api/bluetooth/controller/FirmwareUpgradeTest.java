/*
 * Runs a firmware upgrade over Bluetooth, both through the portal's upgradeBleDevice page call and
 * through the DFU controller directly, against a simulated unit. A proxy wraps the presenter's
 * view so that every call made to the page is recorded as text and still passed on to the portal.
 * Each test then waits on substrings of that record. The first test checks that the unit received
 * the init packet and image from the bundled firmware archive. The second checks that a refused
 * step and a dropped link both end as failures.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.activity.webview.WebViewContract;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.DfuData;
import com.tellaza.defa.futura2.StoredUnitTestBase;

import defa.ble.BleUnit;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.*;

/** Firmware upgrade over Bluetooth (legacy DFU) from the portal's upgrade call, against the stand-in unit. */
public class FirmwareUpgradeTest extends StoredUnitTestBase {
    /**
     * Recorded from whatever thread calls the view, so every access locks on the list itself.
     */
    final List<String> calls = new ArrayList<>();

    /** The portal with its page calls recorded (and still made). */
    WebViewActivity recordedPortal() {
        WebViewActivity portal = openPortal();
        portal.presenter.view = (WebViewContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewContract.View.class}, (p, m, a) -> {
                    synchronized (calls) {
                        // Stored as the method name, then the arguments as Arrays.toString when
                        // there are any. Checks match on substrings of this text.
                        calls.add(m.getName() + (a == null ? "" : " " + Arrays.toString(a)));
                    }
                    // Forwards each call to the real portal, so the page still receives it.
                    return m.invoke(portal, a);
                });
        return portal;
    }

    boolean called(String text) {
        synchronized (calls) {
            // True if any recorded call contains the text.
            return calls.stream().anyMatch(c -> c.contains(text));
        }
    }

    Map<String, byte[]> firmwareZip() throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(app.getAssets().open("705250_Futura_II_Wucu_P05_14.0.1.zip"))) {
            // Reads each archive entry fully into memory and keys it by entry name.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                files.put(e.getName(), out.toByteArray());
            }
        }
        return files;
    }

    @Test
    public void upgradeFromPortalSendsFirmwareAndPushesProgress() throws IOException {
        WebViewActivity portal = recordedPortal();
        portal.presenter.javascriptInterface.upgradeBleDevice(unit.address);
        // The "progress: false" call marks the end of the upgrade, so the other checks can run
        // after it.
        waitFor(() -> called("progress: false"));
        assertTrue(unit.dfuActivated);
        Map<String, byte[]> zip = firmwareZip();
        assertArrayEquals(zip.get("application.dat"), unit.dfuInit);
        // The unit must have received exactly the archive's init data and binary image.
        assertArrayEquals(zip.get("application.bin"), unit.dfuImage.toByteArray());
        assertTrue(called("progress: 0"));
        assertTrue(called("progress: 97"));
        assertFalse(called("showFirmwareUpgradeFailed"));
        // After a successful upgrade, the stored unit goes offline and its retry count is reset to
        // 0.
        waitFor(() -> stored().isOffline() && stored().getRetryCount() == 0);
    }

    @Test
    public void failuresEndTheUpgradeAsFailures() {
        // a refused step (validate) is reported to the page as a failed upgrade
        unit.dfuRefuse = 4;
        WebViewActivity portal = recordedPortal();
        portal.presenter.javascriptInterface.upgradeBleDevice(unit.address);
        waitFor(() -> called("showFirmwareUpgradeFailed"));
        assertTrue(called("progress: false"));
        assertFalse(unit.dfuActivated);
        // The failed attempt raises the stored retry count to 1.
        assertEquals(1, stored().getRetryCount());

        // the link lost during the image: LOST_CONTACT, not FINISH
        unit.dfuRefuse = 0;
        // Calling the DFU controller directly exposes its stream of DfuData values to a
        // TestObserver.
        TestObserver<DfuData> upgrade = api().dfuController.startUpgrade(api().devicesController.getDevice(unit.address), 1,
                api().devicesController.notificationAttributes).test();
        // Waits past the first value, so that the image transfer has begun before the link is
        // dropped.
        waitFor(() -> upgrade.valueCount() > 1);
        assertEquals(DfuData.Command.PROGRESS, upgrade.values().get(1).command);
        unit.dropLink();
        waitFor(() -> upgrade.isTerminated());
        upgrade.assertError(e -> ((BluetoothException) e).getError() == BluetoothException.Error.LOST_CONTACT);
        // The unit was never activated, so the dropped transfer left the old firmware in place.
        assertFalse(unit.dfuActivated);
    }
}
