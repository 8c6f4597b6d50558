/*
 * RxJava mapper that drops each input and emits the RxBluetoothDevice given to the constructor.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Function;

public final class MapToDevice implements Function {
    private final RxBluetoothDevice device;

    public MapToDevice(RxBluetoothDevice rxBluetoothDevice) {
        this.device = rxBluetoothDevice;
    }

    /**
     * Every call returns that same device reference, whatever the input.
     */
    public final Object apply(Object obj) {
        return this.device;
    }
}
