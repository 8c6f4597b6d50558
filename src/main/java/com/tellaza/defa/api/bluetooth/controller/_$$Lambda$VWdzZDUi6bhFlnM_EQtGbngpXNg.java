package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.GattOperation;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$VWdzZDUi6bhFlnM_EQtGbngpXNg implements Function {
    public static final /* synthetic */ _$$Lambda$VWdzZDUi6bhFlnM_EQtGbngpXNg INSTANCE = new _$$Lambda$VWdzZDUi6bhFlnM_EQtGbngpXNg();

    private /* synthetic */ _$$Lambda$VWdzZDUi6bhFlnM_EQtGbngpXNg() {
    }

    /**
     * Extracts newState from each GattOperation. A null input throws NullPointerException, and
     * other types fail the cast.
     */
    public final Object apply(Object obj) {
        return ((GattOperation) obj).newState;
    }
}
