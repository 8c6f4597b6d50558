/*
 * Dagger factory supplying the default Realm. get and the static proxy both call
 * Realm.getDefaultInstance, which hands out a reference-counted instance that each receiver must
 * close.
 */
package com.tellaza.defa.storage.repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.Realm;

public final class RepositoryModule_ProvideRealmFactory implements Factory<Realm> {
  public static Realm proxyProvideRealm() {
    return Preconditions.checkNotNull(
        Realm.getDefaultInstance(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Realm get() {
    return Preconditions.checkNotNull(
        Realm.getDefaultInstance(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
