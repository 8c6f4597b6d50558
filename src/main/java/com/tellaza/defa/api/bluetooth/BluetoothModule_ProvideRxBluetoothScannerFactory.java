/*
 * Builds the scanner by passing the shared adapter and receiver to the module, and rejects a null
 * scanner.
 */
package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothScanner;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothModule_ProvideRxBluetoothScannerFactory implements Factory<RxBluetoothScanner> {

    public final BluetoothModule module;
    public final Provider<BluetoothAdapter> adapterProvider;
    public final Provider<RxBluetoothReceiver> receiverProvider;

    public BluetoothModule_ProvideRxBluetoothScannerFactory(BluetoothModule module, Provider<BluetoothAdapter> adapterProvider, Provider<RxBluetoothReceiver> receiverProvider) {
        this.module = module;
        this.adapterProvider = adapterProvider;
        this.receiverProvider = receiverProvider;
    }

    /**
     * The component caches both providers, so the scanner gets the same receiver the controllers
     * use. Asking for the receiver here also registers it with the service if that has not
     * happened yet.
     */
    public RxBluetoothScanner get() {
        RxBluetoothScanner scanner = module.provideRxBluetoothScanner(adapterProvider.get(), receiverProvider.get());
        Preconditions.checkNotNull(scanner, "Cannot return null from a non-@Nullable @Provides method");
        return scanner;
    }
}
