/*
 * Stateless RxJava Function that turns each GattOperation into its newState field, boxed as an
 * Integer.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.api.bluetooth.util.GattOperation;

import io.reactivex.functions.Function;

/** Maps a connection-state callback to its new state (BluetoothProfile.STATE_*). */
public final class ConnectionStateMapper implements Function<GattOperation, Integer> {
    /**
     * Shared instance; the private constructor keeps callers from making others.
     */
    public static final ConnectionStateMapper INSTANCE = new ConnectionStateMapper();

    private ConnectionStateMapper() {
    }

    public final Integer apply(GattOperation obj) {
        return obj.newState;
    }
}
