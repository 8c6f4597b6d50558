/*
 * Supplies an AlertsDBHelper by calling the module's provideAlertDBHelper on each get, so every
 * call yields a new helper; Preconditions.checkNotNull throws NullPointerException with its
 * message if that returns null.
 */
package com.tellaza.defa;

import com.tellaza.defa.storage.AlertsDBHelper;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AppModule_ProvideAlertDBHelperFactory implements Factory<AlertsDBHelper> {
  public final AppModule module;

  public AppModule_ProvideAlertDBHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AlertsDBHelper get() {
    AlertsDBHelper helper = module.provideAlertDBHelper();
    Preconditions.checkNotNull(helper, "Cannot return null from a non-@Nullable @Provides method");
    return helper;
  }
}
