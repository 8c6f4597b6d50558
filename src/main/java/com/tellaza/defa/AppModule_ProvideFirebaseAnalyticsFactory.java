/*
 * Supplies the FirebaseAnalytics instance for the module's application by calling
 * FirebaseAnalytics.getInstance directly rather than a module method; a null result makes
 * Preconditions.checkNotNull throw NullPointerException.
 */
package com.tellaza.defa;

import dagger.internal.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

public final class AppModule_ProvideFirebaseAnalyticsFactory
    implements Factory<FirebaseAnalytics> {
  public final AppModule module;

  public AppModule_ProvideFirebaseAnalyticsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAnalytics get() {
    FirebaseAnalytics instance = FirebaseAnalytics.getInstance(module.application);
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
