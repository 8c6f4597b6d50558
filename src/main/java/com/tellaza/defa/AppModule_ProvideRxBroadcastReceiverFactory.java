/*
 * Supplies a new RxBroadcastReceiver bound to the module's application on every get, constructing
 * it here instead of calling an AppModule method; Preconditions.checkNotNull throws
 * NullPointerException if the result is null.
 */
package com.tellaza.defa;

import com.tellaza.defa.api.bluetooth.gatt.RxBroadcastReceiver;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AppModule_ProvideRxBroadcastReceiverFactory
    implements Factory<RxBroadcastReceiver> {
  public final AppModule module;

  public AppModule_ProvideRxBroadcastReceiverFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RxBroadcastReceiver get() {
    RxBroadcastReceiver receiver = new RxBroadcastReceiver(module.application);
    Preconditions.checkNotNull(receiver, "Cannot return null from a non-@Nullable @Provides method");
    return receiver;
  }
}
