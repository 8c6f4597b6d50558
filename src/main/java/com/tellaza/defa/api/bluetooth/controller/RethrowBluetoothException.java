/*
 * RxJava mapper that throws an emitted BluetoothException, so an error passed along as a value
 * fails the stream.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.BluetoothException;

import io.reactivex.functions.Function;

public final class RethrowBluetoothException implements Function {
    public static final RethrowBluetoothException INSTANCE = new RethrowBluetoothException();

    private RethrowBluetoothException() {
    }

    public final Object apply(Object obj) throws BluetoothException {
        // A non-BluetoothException input fails the cast with ClassCastException; null throws
        // NullPointerException.
        throw (BluetoothException) obj;
    }
}
