/*
 * RxJava mapper that ignores its input and always throws a BluetoothException with
 * BLUETOOTH_TURNED_OFF, so any value reaching it fails the stream. It holds no state, so the
 * single INSTANCE can be shared.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.BluetoothException;

import io.reactivex.functions.Function;

public final class ThrowBluetoothTurnedOff implements Function {
    public static final ThrowBluetoothTurnedOff INSTANCE = new ThrowBluetoothTurnedOff();

    private ThrowBluetoothTurnedOff() {
    }

    public final Object apply(Object obj) {
        try {
            throw new BluetoothException(BluetoothException.Error.BLUETOOTH_TURNED_OFF); // the adapter state changed
        } catch (Throwable thrown) {
            // sneakyThrow lets the exception leave apply, which declares no throws clause,
            // unwrapped. The call never returns, so the throw only closes the path.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
