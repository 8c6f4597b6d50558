/*
 * Supplies a RemoteConfigUpdater built around the module's application, constructing it directly
 * on each get rather than through an AppModule method; checkNotNull guards the result, throwing
 * NullPointerException on null.
 */
package com.tellaza.defa;

import com.tellaza.defa.storage.RemoteConfigUpdater;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AppModule_ProvideRemoteConfigUpdaterFactory
    implements Factory<RemoteConfigUpdater> {
  public final AppModule module;

  public AppModule_ProvideRemoteConfigUpdaterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RemoteConfigUpdater get() {
    RemoteConfigUpdater updater = new RemoteConfigUpdater(module.application);
    Preconditions.checkNotNull(updater, "Cannot return null from a non-@Nullable @Provides method");
    return updater;
  }
}
