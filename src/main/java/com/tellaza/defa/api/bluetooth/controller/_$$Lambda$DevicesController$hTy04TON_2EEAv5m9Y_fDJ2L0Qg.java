package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;

import io.reactivex.functions.Consumer;

public final /* synthetic */ class _$$Lambda$DevicesController$hTy04TON_2EEAv5m9Y_fDJ2L0Qg implements Consumer {
    private final /* synthetic */ RxBluetoothDevice f$0;

    public /* synthetic */ _$$Lambda$DevicesController$hTy04TON_2EEAv5m9Y_fDJ2L0Qg(RxBluetoothDevice rxBluetoothDevice) {
        this.f$0 = rxBluetoothDevice;
    }

    /**
     * Calls remove on the captured device for every emission and never inspects the emitted value
     * itself.
     */
    public final void accept(Object obj) {
        this.f$0.remove();
    }
}
