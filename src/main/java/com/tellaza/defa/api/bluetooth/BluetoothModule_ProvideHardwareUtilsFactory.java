/*
 * Builds HardwareUtils from the service context and the shared Bluetooth adapter, and rejects a
 * null result.
 */
package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.tellaza.defa.utility.HardwareUtils;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothModule_ProvideHardwareUtilsFactory implements Factory<HardwareUtils> {

    public final BluetoothModule module;
    public final Provider<BluetoothAdapter> adapterProvider;

    public BluetoothModule_ProvideHardwareUtilsFactory(BluetoothModule module, Provider<BluetoothAdapter> adapterProvider) {
        this.module = module;
        this.adapterProvider = adapterProvider;
    }

    /**
     * The adapter comes from the component's cached provider, so this object sees the same adapter
     * instance as the scanner and the devices controller. A null adapter fails inside that
     * provider before construction starts.
     */
    public HardwareUtils get() {
        BluetoothModule module = this.module;
        BluetoothAdapter adapter = adapterProvider.get();
        HardwareUtils hardwareUtils = new HardwareUtils(module.service, adapter);
        Preconditions.checkNotNull(hardwareUtils, "Cannot return null from a non-@Nullable @Provides method");
        return hardwareUtils;
    }
}
