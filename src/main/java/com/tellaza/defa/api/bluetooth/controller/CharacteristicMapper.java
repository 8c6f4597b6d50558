/*
 * Stateless RxJava Function used as a map step: each GattOperation in a stream becomes its
 * characteristic field.
 */
package com.tellaza.defa.api.bluetooth.controller;

import android.bluetooth.BluetoothGattCharacteristic;

import com.tellaza.defa.api.bluetooth.util.GattOperation;

import io.reactivex.functions.Function;

/** Maps a GATT callback to its characteristic. */
public final class CharacteristicMapper implements Function<GattOperation, BluetoothGattCharacteristic> {
    /**
     * Single shared instance, since the mapper holds no state.
     */
    public static final CharacteristicMapper INSTANCE = new CharacteristicMapper();

    private CharacteristicMapper() {
    }

    public final BluetoothGattCharacteristic apply(GattOperation obj) {
        return obj.characteristic;
    }
}
