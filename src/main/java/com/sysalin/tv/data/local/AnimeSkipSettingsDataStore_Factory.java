/*
 * Produces AnimeSkipSettingsDataStore objects from a profile store factory and a profile manager.
 * The two providers are saved by create() and only resolved inside get(), which hands the results
 * to newInstance() for construction.
 */
package com.sysalin.tv.data.local;

import com.sysalin.tv.core.profile.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AnimeSkipSettingsDataStore_Factory implements Factory<AnimeSkipSettingsDataStore> {
  private final Provider<ProfileDataStoreFactory> factoryProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Private, so callers must go through create(). No null check is made here, so a null provider
   * only fails, with a NullPointerException, on the first get().
   */
  private AnimeSkipSettingsDataStore_Factory(Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.factoryProvider = factoryProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public AnimeSkipSettingsDataStore get() {
    return newInstance(factoryProvider.get(), profileManagerProvider.get());
  }

  public static AnimeSkipSettingsDataStore_Factory create(
      Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new AnimeSkipSettingsDataStore_Factory(factoryProvider, profileManagerProvider);
  }

  /**
   * Static and provider-free, so a caller that already holds both dependencies can build the store
   * directly. Each call yields a distinct object.
   */
  public static AnimeSkipSettingsDataStore newInstance(ProfileDataStoreFactory factory,
      ProfileManager profileManager) {
    return new AnimeSkipSettingsDataStore(factory, profileManager);
  }
}
