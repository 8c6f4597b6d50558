/*
 * Builds a PreferenceRepository through the module, pulling its SharedPreferences and Gson from
 * the two providers held in the fields; a null from the module makes checkNotNull throw
 * NullPointerException.
 */
package com.tellaza.defa;

import android.content.SharedPreferences;

import com.tellaza.defa.storage.repository.PreferenceRepository;
import dagger.internal.Preconditions;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvidePreferenceRepositoryFactory
    implements Factory<PreferenceRepository> {
  public final AppModule module;

  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<Gson> gsonProvider;

  public AppModule_ProvidePreferenceRepositoryFactory(
      AppModule module,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PreferenceRepository get() {
    // Both providers are asked on every get, so each call creates a new repository around whatever
    // instances the providers return at that moment.
    PreferenceRepository repository =
        module.providePreferenceRepository(preferencesProvider.get(), gsonProvider.get());
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }
}
