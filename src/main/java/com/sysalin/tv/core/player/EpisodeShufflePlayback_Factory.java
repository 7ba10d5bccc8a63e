/*
 * Dagger factory that builds EpisodeShufflePlayback from five providers. Callers obtain it through
 * create, since the constructor is private; each get() then asks every provider for a value and
 * passes the results to newInstance, which calls the constructor. The factory keeps no instance,
 * so each get() yields a new object.
 */
package com.sysalin.tv.core.player;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.local.EpisodeShuffleStore;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.domain.model.EpisodeShuffle;
import com.sysalin.tv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EpisodeShufflePlayback_Factory implements Factory<EpisodeShufflePlayback> {
  private final Provider<EpisodeShuffleStore> storeProvider;

  private final Provider<EpisodeShuffle> shuffleProvider;

  private final Provider<WatchProgressRepository> progressRepositoryProvider;

  private final Provider<WatchedItemsPreferences> watchedPreferencesProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Only create calls this; the providers are stored unresolved until get().
   */
  private EpisodeShufflePlayback_Factory(Provider<EpisodeShuffleStore> storeProvider,
      Provider<EpisodeShuffle> shuffleProvider,
      Provider<WatchProgressRepository> progressRepositoryProvider,
      Provider<WatchedItemsPreferences> watchedPreferencesProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.storeProvider = storeProvider;
    this.shuffleProvider = shuffleProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.watchedPreferencesProvider = watchedPreferencesProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public EpisodeShufflePlayback get() {
    // Providers are asked in field order, and the arguments must stay in the order of
    // EpisodeShufflePlayback's constructor parameters.
    return newInstance(storeProvider.get(), shuffleProvider.get(), progressRepositoryProvider.get(), watchedPreferencesProvider.get(), profileManagerProvider.get());
  }

  /**
   * Adding a dependency means a new field, constructor and create parameter, and a matching
   * argument in get() and newInstance, all in the same order.
   */
  public static EpisodeShufflePlayback_Factory create(
      Provider<EpisodeShuffleStore> storeProvider, Provider<EpisodeShuffle> shuffleProvider,
      Provider<WatchProgressRepository> progressRepositoryProvider,
      Provider<WatchedItemsPreferences> watchedPreferencesProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new EpisodeShufflePlayback_Factory(storeProvider, shuffleProvider, progressRepositoryProvider, watchedPreferencesProvider, profileManagerProvider);
  }

  /**
   * Builds directly from already-resolved dependencies, with no provider involved.
   */
  public static EpisodeShufflePlayback newInstance(EpisodeShuffleStore store,
      EpisodeShuffle shuffle, WatchProgressRepository progressRepository,
      WatchedItemsPreferences watchedPreferences, ProfileManager profileManager) {
    return new EpisodeShufflePlayback(store, shuffle, progressRepository, watchedPreferences, profileManager);
  }
}
