/*
 * Creates WatchStateMutationStore objects from a single ProfileDataStoreFactory provider. get()
 * resolves the factory, and newInstance() constructs a new store with it.
 */
package com.sysalin.tv.core.sync;

import com.sysalin.tv.data.local.ProfileDataStoreFactory;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WatchStateMutationStore_Factory implements Factory<WatchStateMutationStore> {
  private final Provider<ProfileDataStoreFactory> factoryProvider;

  private WatchStateMutationStore_Factory(Provider<ProfileDataStoreFactory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public WatchStateMutationStore get() {
    // Unlike the sync service factories in this package, this one needs no SyncClientIdentity or
    // auth manager, only the data store factory.
    return newInstance(factoryProvider.get());
  }

  public static WatchStateMutationStore_Factory create(
      Provider<ProfileDataStoreFactory> factoryProvider) {
    return new WatchStateMutationStore_Factory(factoryProvider);
  }

  public static WatchStateMutationStore newInstance(ProfileDataStoreFactory factory) {
    return new WatchStateMutationStore(factory);
  }
}
