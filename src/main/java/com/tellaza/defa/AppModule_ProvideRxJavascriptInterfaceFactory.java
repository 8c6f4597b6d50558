/*
 * Supplies an RxJavascriptInterface by delegating to the module's provideRxJavascriptInterface,
 * which creates a fresh one per get; Preconditions.checkNotNull turns a null result into a
 * NullPointerException carrying the shown message.
 */
package com.tellaza.defa;

import com.tellaza.defa.webview.javascript.RxJavascriptInterface;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AppModule_ProvideRxJavascriptInterfaceFactory
    implements Factory<RxJavascriptInterface> {
  public final AppModule module;

  public AppModule_ProvideRxJavascriptInterfaceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RxJavascriptInterface get() {
    RxJavascriptInterface rji = module.provideRxJavascriptInterface();
    Preconditions.checkNotNull(rji, "Cannot return null from a non-@Nullable @Provides method");
    return rji;
  }
}
