package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$DevicesController$Cn2DrXzEpApal_9G0k1e5RCLgmQ implements Function {
    private final /* synthetic */ RxBluetoothDevice f$0;

    public /* synthetic */ _$$Lambda$DevicesController$Cn2DrXzEpApal_9G0k1e5RCLgmQ(RxBluetoothDevice rxBluetoothDevice) {
        this.f$0 = rxBluetoothDevice;
    }

    /**
     * Ignores the input and returns a stream on the captured device's onServicesDiscovered. The
     * discovery request is sent on each subscription, once it listens for the result, not when
     * apply runs.
     */
    public final Object apply(Object obj) {
        return this.f$0.discoverServices();
    }
}
