package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.GattOperation;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$R1YRmblursLgBeRfw8VOGB0BpDU implements Function {
    public static final /* synthetic */ _$$Lambda$R1YRmblursLgBeRfw8VOGB0BpDU INSTANCE = new _$$Lambda$R1YRmblursLgBeRfw8VOGB0BpDU();

    private /* synthetic */ _$$Lambda$R1YRmblursLgBeRfw8VOGB0BpDU() {
    }

    /**
     * Extracts the characteristic of each GattOperation. A non-GattOperation input fails the cast
     * with ClassCastException.
     */
    public final Object apply(Object obj) {
        return ((GattOperation) obj).characteristic;
    }
}
