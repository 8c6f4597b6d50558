/*
 * RxJava mapper that ignores its input and always throws a BluetoothException with DEVICE_REMOVED,
 * turning any emitted value into that stream error. It is stateless, so callers share INSTANCE.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.BluetoothException;

import io.reactivex.functions.Function;

public final class ThrowDeviceRemoved implements Function {
    public static final ThrowDeviceRemoved INSTANCE = new ThrowDeviceRemoved();

    private ThrowDeviceRemoved() {
    }

    public final Object apply(Object obj) {
        try {
            throw new BluetoothException(BluetoothException.Error.DEVICE_REMOVED); // the device was removed
        } catch (Throwable thrown) {
            // The exception leaves apply unwrapped even though apply declares no throws clause.
            // sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
