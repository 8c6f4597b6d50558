/*
 * Answers two hardware-state questions using the context and Bluetooth adapter passed to the
 * constructor: whether that adapter is enabled, and whether the GPS location provider is on.
 */
package com.tellaza.defa.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

public class HardwareUtils {

    public Context context;
    public BluetoothAdapter mBluetoothAdapter;

    public HardwareUtils(Context context, BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        this.mBluetoothAdapter = bluetoothAdapter;
    }

    /**
     * return if the ble is activated
     */
    public boolean isBleActivated() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * return if the gps is activated
     */
    public boolean isGPSEnabled() {
        final LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports GPS as off when no location service is available, instead of failing.
        if (locationManager == null)
            return false;
        else
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
