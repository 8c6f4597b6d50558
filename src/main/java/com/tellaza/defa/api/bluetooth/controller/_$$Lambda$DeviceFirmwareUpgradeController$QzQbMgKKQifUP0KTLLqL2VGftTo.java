package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Consumer;

/**
 * A second shared no-op Consumer, reused through INSTANCE so that subscribing with it allocates
 * nothing per call.
 */
public final /* synthetic */ class _$$Lambda$DeviceFirmwareUpgradeController$QzQbMgKKQifUP0KTLLqL2VGftTo implements Consumer {
    public static final /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$QzQbMgKKQifUP0KTLLqL2VGftTo INSTANCE = new _$$Lambda$DeviceFirmwareUpgradeController$QzQbMgKKQifUP0KTLLqL2VGftTo();

    private /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$QzQbMgKKQifUP0KTLLqL2VGftTo() {
    }

    public final void accept(Object obj) {
        // The received bytes are ignored.
    }
}
