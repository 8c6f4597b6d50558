package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.BluetoothException;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$DeviceFirmwareUpgradeController$J3TCIvt5vYHAqSURXT7j3Mruflw implements Function {
    public static final /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$J3TCIvt5vYHAqSURXT7j3Mruflw INSTANCE = new _$$Lambda$DeviceFirmwareUpgradeController$J3TCIvt5vYHAqSURXT7j3Mruflw();

    private /* synthetic */ _$$Lambda$DeviceFirmwareUpgradeController$J3TCIvt5vYHAqSURXT7j3Mruflw() {
    }

    /**
     * Assumes every input is a BluetoothException. Any other type fails the cast with
     * ClassCastException, and a null input throws NullPointerException.
     */
    public final Object apply(Object obj) throws BluetoothException {
        throw (BluetoothException) obj;
    }
}
