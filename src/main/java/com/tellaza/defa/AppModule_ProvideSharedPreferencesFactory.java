/*
 * Supplies the default SharedPreferences of the module's application via
 * PreferenceManager.getDefaultSharedPreferences, looked up on every get instead of through an
 * AppModule method; Preconditions.checkNotNull throws NullPointerException with the shown message
 * if it returns null.
 */
package com.tellaza.defa;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AppModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final AppModule module;

  public AppModule_ProvideSharedPreferencesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    SharedPreferences defaultSharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(module.application);
    Preconditions.checkNotNull(
        defaultSharedPreferences, "Cannot return null from a non-@Nullable @Provides method");
    return defaultSharedPreferences;
  }
}
