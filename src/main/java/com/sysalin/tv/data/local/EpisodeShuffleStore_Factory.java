/*
 * Creates EpisodeShuffleStore instances that need three collaborators: a profile store factory, a
 * profile manager and the layout preference store. The three providers are captured by create(),
 * resolved together in get() and passed on to newInstance(), which alone calls the constructor.
 */
package com.sysalin.tv.data.local;

import com.sysalin.tv.core.profile.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EpisodeShuffleStore_Factory implements Factory<EpisodeShuffleStore> {
  private final Provider<ProfileDataStoreFactory> factoryProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Supplies the LayoutPreferenceDataStore, the only dependency here that is not shared with the
   * settings-store factories that take just a store factory and a profile manager.
   */
  private final Provider<LayoutPreferenceDataStore> layoutPreferencesProvider;

  private EpisodeShuffleStore_Factory(Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferencesProvider) {
    this.factoryProvider = factoryProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.layoutPreferencesProvider = layoutPreferencesProvider;
  }

  @Override
  public EpisodeShuffleStore get() {
    // Providers are queried in argument order: store factory, then profile manager, then layout
    // preferences. If one throws, the later ones are not asked and no store is built.
    return newInstance(factoryProvider.get(), profileManagerProvider.get(), layoutPreferencesProvider.get());
  }

  public static EpisodeShuffleStore_Factory create(
      Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferencesProvider) {
    return new EpisodeShuffleStore_Factory(factoryProvider, profileManagerProvider, layoutPreferencesProvider);
  }

  /**
   * Argument order must match the EpisodeShuffleStore constructor exactly, because get() relies on
   * this method to keep the three values aligned.
   */
  public static EpisodeShuffleStore newInstance(ProfileDataStoreFactory factory,
      ProfileManager profileManager, LayoutPreferenceDataStore layoutPreferences) {
    return new EpisodeShuffleStore(factory, profileManager, layoutPreferences);
  }
}
