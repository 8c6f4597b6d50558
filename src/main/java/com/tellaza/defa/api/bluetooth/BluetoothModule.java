package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothScanner;

/**
 * Dagger module for Bluetooth. The Bluetooth service instance serves as the Context for the
 * provided objects, and their life cycles can be tied to the service.
 */

public class BluetoothModule {
    /**
     * Context for every provided object, and the owner of their lifecycle callbacks.
     */
    public BluetoothService service;

    public BluetoothModule(BluetoothService service) {
        this.service = service;
    }

    /**
     * BluetoothManager.getAdapter returns null on hardware without Bluetooth; the generated
     * factory passes the result to checkNotNull1.
     */
    public BluetoothAdapter provideBluetoothAdapter(BluetoothManager manager) {
        return manager.getAdapter();
    }

    public RxBluetoothScanner provideRxBluetoothScanner(final BluetoothAdapter adapter, RxBluetoothReceiver receiver) {
        return new RxBluetoothScanner(adapter, receiver);
    }
}
