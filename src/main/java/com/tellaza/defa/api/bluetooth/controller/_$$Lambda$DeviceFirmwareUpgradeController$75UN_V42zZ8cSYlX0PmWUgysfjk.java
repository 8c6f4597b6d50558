package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.bugshaker.Journal;

import io.reactivex.functions.Consumer;

/**
 * Shared stateless Consumer reused through INSTANCE. It writes one fixed journal line per emission
 * and never looks at the value.
 */
public final /* synthetic */ class _$$Lambda$DeviceFirmwareUpgradeController$75UN_V42zZ8cSYlX0PmWUgysfjk implements Consumer {
    public static final /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$75UN_V42zZ8cSYlX0PmWUgysfjk INSTANCE = new _$$Lambda$DeviceFirmwareUpgradeController$75UN_V42zZ8cSYlX0PmWUgysfjk();

    private /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$75UN_V42zZ8cSYlX0PmWUgysfjk() {
    }

    public final void accept(Object obj) {
        Journal.log("Finished start DFU request");
    }
}
