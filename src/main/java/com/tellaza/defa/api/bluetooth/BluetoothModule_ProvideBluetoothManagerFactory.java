/*
 * Fetches the system Bluetooth manager from the service's context and throws NullPointerException
 * if the system returns none.
 */
package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothManager;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class BluetoothModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {

    public final BluetoothModule module;

    public BluetoothModule_ProvideBluetoothManagerFactory(BluetoothModule module) {
        this.module = module;
    }

    public BluetoothManager get() {
        // The cast holds because the "bluetooth" service name maps to BluetoothManager.
        BluetoothManager manager = (BluetoothManager) module.service.getSystemService("bluetooth");
        Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }
}
