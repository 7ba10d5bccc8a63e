/*
 * Builds an AmbientModeDataStore from a ProfileDataStoreFactory and a ProfileManager, fetching
 * each from its own provider only when get() is called. create() is the only way to obtain this
 * factory, and both get() and outside callers go through newInstance() for the actual
 * construction.
 */
package com.sysalin.tv.data.local;

import com.sysalin.tv.core.profile.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AmbientModeDataStore_Factory implements Factory<AmbientModeDataStore> {
  /**
   * Kept as a provider rather than a resolved value, so the lookup waits until get() instead of
   * happening at factory creation.
   */
  private final Provider<ProfileDataStoreFactory> factoryProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private AmbientModeDataStore_Factory(Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.factoryProvider = factoryProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public AmbientModeDataStore get() {
    // Each call makes a new store. Java evaluates arguments left to right, so the store factory is
    // fetched before the profile manager.
    return newInstance(factoryProvider.get(), profileManagerProvider.get());
  }

  public static AmbientModeDataStore_Factory create(
      Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new AmbientModeDataStore_Factory(factoryProvider, profileManagerProvider);
  }

  public static AmbientModeDataStore newInstance(ProfileDataStoreFactory factory,
      ProfileManager profileManager) {
    return new AmbientModeDataStore(factory, profileManager);
  }
}
