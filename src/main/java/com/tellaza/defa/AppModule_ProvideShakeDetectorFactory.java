/*
 * Supplies a new Bugshaker built with the module's application on each get, constructed directly
 * here; Preconditions.checkNotNull throws NullPointerException if the result were null.
 */
package com.tellaza.defa;

import com.tellaza.defa.bugshaker.Bugshaker;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AppModule_ProvideShakeDetectorFactory implements Factory<Bugshaker> {
  public final AppModule module;

  public AppModule_ProvideShakeDetectorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bugshaker get() {
    Bugshaker bugshaker = new Bugshaker(module.application);
    Preconditions.checkNotNull(bugshaker, "Cannot return null from a non-@Nullable @Provides method");
    return bugshaker;
  }
}
