/*
 * RxJava Consumer bound to one RxBluetoothDevice; whatever item arrives, it calls that device's
 * remove().
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Consumer;

public final class RemoveDevice implements Consumer {
    /**
     * Fixed at construction; each accept acts on this same device.
     */
    private final RxBluetoothDevice device;

    public RemoveDevice(RxBluetoothDevice rxBluetoothDevice) {
        this.device = rxBluetoothDevice;
    }

    public final void accept(Object obj) {
        this.device.remove();
    }
}
