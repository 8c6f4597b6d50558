/*
 * Factory that defers to NullBluetoothModule.provideBluetoothApi on each get, so it yields null
 * whenever that module is used.
 */
package com.tellaza.defa.api.bluetooth;

import dagger.internal.Factory;

public final class NullBluetoothModule_ProvideBluetoothApiFactory implements Factory<BluetoothApi> {
  public final NullBluetoothModule module;

  public NullBluetoothModule_ProvideBluetoothApiFactory(NullBluetoothModule module) {
    this.module = module;
  }

  @Override
  public BluetoothApi get() {
    return module.provideBluetoothApi();

  }

}
