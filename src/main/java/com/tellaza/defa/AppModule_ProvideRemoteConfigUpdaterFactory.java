package com.tellaza.defa;

import com.tellaza.defa.storage.RemoteConfigUpdater;
import com.google.android.gms.internal.firebase_remote_config.zzdt;

import dagger.internal.Factory;

public final class AppModule_ProvideRemoteConfigUpdaterFactory
    implements Factory<RemoteConfigUpdater> {
  public final AppModule module;

  public AppModule_ProvideRemoteConfigUpdaterFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Built here rather than through an AppModule method; each get() creates a new updater bound to
   * the application.
   */
  @Override
  public RemoteConfigUpdater get() {
    RemoteConfigUpdater updater = new RemoteConfigUpdater(module.application);
    zzdt.checkNotNull1(updater, "Cannot return null from a non-@Nullable @Provides method");
    return updater;
  }
}
