/*
 * Produces AnimeSkipSettingsViewModel instances from an anime-skip settings data store and an
 * AnimeSkipApi. The private constructor leaves create() as the entry point, which only stores the
 * two providers. get() resolves the data store, then the API, and passes both to newInstance(), so
 * each call yields a new view model.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore;
import com.sysalin.tv.data.remote.api.AnimeSkipApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AnimeSkipSettingsViewModel_Factory implements Factory<AnimeSkipSettingsViewModel> {
  private final Provider<AnimeSkipSettingsDataStore> dataStoreProvider;

  private final Provider<AnimeSkipApi> animeSkipApiProvider;

  /**
   * Only stores references, so a dependency that cannot be created fails at get(), not here.
   */
  private AnimeSkipSettingsViewModel_Factory(Provider<AnimeSkipSettingsDataStore> dataStoreProvider,
      Provider<AnimeSkipApi> animeSkipApiProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.animeSkipApiProvider = animeSkipApiProvider;
  }

  @Override
  public AnimeSkipSettingsViewModel get() {
    // Argument evaluation order means the data store provider is queried before the API provider.
    return newInstance(dataStoreProvider.get(), animeSkipApiProvider.get());
  }

  public static AnimeSkipSettingsViewModel_Factory create(
      Provider<AnimeSkipSettingsDataStore> dataStoreProvider,
      Provider<AnimeSkipApi> animeSkipApiProvider) {
    return new AnimeSkipSettingsViewModel_Factory(dataStoreProvider, animeSkipApiProvider);
  }

  public static AnimeSkipSettingsViewModel newInstance(AnimeSkipSettingsDataStore dataStore,
      AnimeSkipApi animeSkipApi) {
    return new AnimeSkipSettingsViewModel(dataStore, animeSkipApi);
  }
}
