package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Function;

public final class DiscoverServices implements Function {
    private final RxBluetoothDevice device;

    public DiscoverServices(RxBluetoothDevice rxBluetoothDevice) {
        this.device = rxBluetoothDevice;
    }

    /**
     * Like the sibling mapper, this drops its input. Each subscription starts discovery once it
     * listens for the result, so resubscribing triggers discovery again.
     */
    public final Object apply(Object obj) {
        return this.device.discoverServices();
    }
}
