/*
 * Supplies the Bluetooth adapter by having the module read it from the system Bluetooth manager,
 * and rejects a null adapter.
 */
package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothModule_ProvideBluetoothAdapterFactory implements Factory<BluetoothAdapter> {

    public final BluetoothModule module;
    public final Provider<BluetoothManager> managerProvider;

    public BluetoothModule_ProvideBluetoothAdapterFactory(BluetoothModule module, Provider<BluetoothManager> managerProvider) {
        this.module = module;
        this.managerProvider = managerProvider;
    }

    /**
     * A null adapter makes checkNotNull throw a NullPointerException here, so null never reaches
     * the scanner, the controllers or HardwareUtils.
     */
    public BluetoothAdapter get() {
        BluetoothAdapter adapter = module.provideBluetoothAdapter(managerProvider.get());
        Preconditions.checkNotNull(adapter, "Cannot return null from a non-@Nullable @Provides method");
        return adapter;
    }
}
