package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Consumer;

/**
 * Shared stateless Consumer. Subscribing with it keeps the stream running for its side effects
 * while every emission is dropped.
 */
public final /* synthetic */ class _$$Lambda$DeviceFirmwareUpgradeController$G10vfXAfbdVUuQJ6vS4QzhIlD78 implements Consumer {
    public static final /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$G10vfXAfbdVUuQJ6vS4QzhIlD78 INSTANCE = new _$$Lambda$DeviceFirmwareUpgradeController$G10vfXAfbdVUuQJ6vS4QzhIlD78();

    private /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$G10vfXAfbdVUuQJ6vS4QzhIlD78() {
    }

    public final void accept(Object obj) {
        // The received bytes are ignored.
    }
}
