package com.tellaza.defa;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.firebase_remote_config.zzdt;

import dagger.internal.Factory;

public final class AppModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final AppModule module;

  public AppModule_ProvideSharedPreferencesFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Default preferences for the application; each get() reopens that same store, so every caller
   * reads and writes one shared set of values.
   */
  @Override
  public SharedPreferences get() {
    SharedPreferences defaultSharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(module.application);
    zzdt.checkNotNull1(
        defaultSharedPreferences, "Cannot return null from a non-@Nullable @Provides method");
    return defaultSharedPreferences;
  }
}
