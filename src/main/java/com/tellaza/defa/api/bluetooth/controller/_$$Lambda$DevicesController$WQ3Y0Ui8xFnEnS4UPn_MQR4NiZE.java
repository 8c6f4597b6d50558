package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$DevicesController$WQ3Y0Ui8xFnEnS4UPn_MQR4NiZE implements Function {
    private final /* synthetic */ RxBluetoothDevice f$0;

    public /* synthetic */ _$$Lambda$DevicesController$WQ3Y0Ui8xFnEnS4UPn_MQR4NiZE(RxBluetoothDevice rxBluetoothDevice) {
        this.f$0 = rxBluetoothDevice;
    }

    /**
     * Maps any input to the captured device, so downstream continues with the device instead of
     * the emitted value.
     */
    public final Object apply(Object obj) {
        return this.f$0;
    }
}
