/*
 * Supplies a new SystemUtils built with the module's application on every get, without an
 * AppModule method; Preconditions.checkNotNull throws NullPointerException if the result is null.
 */
package com.tellaza.defa;

import com.tellaza.defa.utility.SystemUtils;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AppModule_ProvideSystemUtilsFactory implements Factory<SystemUtils> {
  public final AppModule module;

  public AppModule_ProvideSystemUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SystemUtils get() {
    SystemUtils utils = new SystemUtils(module.application);
    Preconditions.checkNotNull(utils, "Cannot return null from a non-@Nullable @Provides method");
    return utils;
  }
}
