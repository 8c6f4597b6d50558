package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Function;

public final class StartServiceDiscovery implements Function {
    private final RxBluetoothDevice device;

    public StartServiceDiscovery(RxBluetoothDevice rxBluetoothDevice) {
        this.device = rxBluetoothDevice;
    }

    /**
     * Ignores the input and returns a stream on the captured device's onServicesDiscovered. The
     * discovery request is sent on each subscription, once it listens for the result, not when
     * apply runs.
     */
    public final Object apply(Object obj) {
        return this.device.discoverServices();
    }
}
