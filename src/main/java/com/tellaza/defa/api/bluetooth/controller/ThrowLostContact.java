/*
 * RxJava mapper that ignores its input and always throws a BluetoothException with LOST_CONTACT,
 * so any value reaching it ends the stream with that error. With no fields, one shared INSTANCE
 * serves every caller.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.GattOperation;

import com.tellaza.defa.api.bluetooth.util.BluetoothException;

import io.reactivex.functions.Function;

public final class ThrowLostContact implements Function {
    public static final ThrowLostContact INSTANCE = new ThrowLostContact();

    private ThrowLostContact() {
    }

    public final Object apply(Object obj) {
        try {
            throw new BluetoothException(BluetoothException.Error.LOST_CONTACT); // the connection state changed
        } catch (Throwable thrown) {
            // sneakyThrow passes the exception out of apply, which declares no throws clause,
            // without wrapping it; the throw keyword only ends this path.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
