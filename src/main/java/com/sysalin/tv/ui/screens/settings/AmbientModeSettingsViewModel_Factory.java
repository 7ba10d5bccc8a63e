/*
 * Produces AmbientModeSettingsViewModel instances from an ambient mode data store and an addon
 * repository. The factory is made only through create() and keeps both providers. get() resolves
 * the data store first, then the repository, and passes both to newInstance(), so every call
 * builds a new view model.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.data.local.AmbientModeDataStore;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AmbientModeSettingsViewModel_Factory implements Factory<AmbientModeSettingsViewModel> {
  private final Provider<AmbientModeDataStore> dataStoreProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  /**
   * Private, only stores both providers, so neither dependency is resolved yet.
   */
  private AmbientModeSettingsViewModel_Factory(Provider<AmbientModeDataStore> dataStoreProvider,
      Provider<AddonRepository> addonRepositoryProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
  }

  @Override
  public AmbientModeSettingsViewModel get() {
    // The data store is fetched before the repository because arguments are evaluated left to
    // right.
    return newInstance(dataStoreProvider.get(), addonRepositoryProvider.get());
  }

  public static AmbientModeSettingsViewModel_Factory create(
      Provider<AmbientModeDataStore> dataStoreProvider,
      Provider<AddonRepository> addonRepositoryProvider) {
    return new AmbientModeSettingsViewModel_Factory(dataStoreProvider, addonRepositoryProvider);
  }

  public static AmbientModeSettingsViewModel newInstance(AmbientModeDataStore dataStore,
      AddonRepository addonRepository) {
    return new AmbientModeSettingsViewModel(dataStore, addonRepository);
  }
}
