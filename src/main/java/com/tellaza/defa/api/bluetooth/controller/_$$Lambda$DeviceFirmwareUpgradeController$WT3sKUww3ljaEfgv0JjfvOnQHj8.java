package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$DeviceFirmwareUpgradeController$WT3sKUww3ljaEfgv0JjfvOnQHj8 implements Function {
    public static final /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$WT3sKUww3ljaEfgv0JjfvOnQHj8 INSTANCE = new _$$Lambda$DeviceFirmwareUpgradeController$WT3sKUww3ljaEfgv0JjfvOnQHj8();

    private /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$WT3sKUww3ljaEfgv0JjfvOnQHj8() {
    }

    /**
     * Wraps the received Throwable as the cause of a checked Exception, so apply never returns. A
     * non-Throwable input fails the cast.
     */
    public final Object apply(Object obj) throws Exception {
        throw new Exception((Throwable) obj);
    }
}
