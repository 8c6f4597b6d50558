package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$DevicesController$cyMBZIUhWIFZmVtD1pVt3zVdyfs implements Function {
    private final /* synthetic */ RxBluetoothDevice f$0;

    public /* synthetic */ _$$Lambda$DevicesController$cyMBZIUhWIFZmVtD1pVt3zVdyfs(RxBluetoothDevice rxBluetoothDevice) {
        this.f$0 = rxBluetoothDevice;
    }

    /**
     * Like the sibling mapper, this drops its input. Each subscription starts discovery once it
     * listens for the result, so resubscribing triggers discovery again.
     */
    public final Object apply(Object obj) {
        return this.f$0.discoverServices();
    }
}
