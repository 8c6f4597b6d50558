/*
 * Dagger factory that asks RepositoryModule.provideRealmGson for a Gson on each get call, and
 * fails with the given message if that method returns null.
 */
package com.tellaza.defa.storage.repository;

import dagger.internal.Preconditions;
import com.google.gson.Gson;

import dagger.internal.Factory;

public final class RepositoryModule_ProvideRealmGsonFactory implements Factory<Gson> {
  public final RepositoryModule module;

  public RepositoryModule_ProvideRealmGsonFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    Gson gson = module.provideRealmGson();
    Preconditions.checkNotNull(gson, "Cannot return null from a non-@Nullable @Provides method");
    return gson;
  }
}
