/*
 * Creates the Bluetooth broadcast receiver on the service and registers it as a lifecycle
 * callback, so the service's create and destroy calls reach it.
 */
package com.tellaza.defa.api.bluetooth;

import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class BluetoothModule_ProvideRxBluetoothReceiverFactory implements Factory<RxBluetoothReceiver> {

    public final BluetoothModule module;

    public BluetoothModule_ProvideRxBluetoothReceiverFactory(BluetoothModule module) {
        this.module = module;
    }

    public RxBluetoothReceiver get() {
        BluetoothModule module = this.module;
        RxBluetoothReceiver receiver = new RxBluetoothReceiver(module.service);
        // Registering here adds the receiver to the list as soon as the API build first asks for
        // it. That is before the service loops over the callbacks.
        module.service.addLifecycleCallback(receiver);
        Preconditions.checkNotNull(receiver, "Cannot return null from a non-@Nullable @Provides method");
        return receiver;
    }
}
