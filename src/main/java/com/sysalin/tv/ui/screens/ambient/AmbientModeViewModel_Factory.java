/*
 * Supplies AmbientModeViewModel instances to Dagger. On each get it resolves a data store provider
 * and a slide loader provider and passes both values to newInstance.
 */
package com.sysalin.tv.ui.screens.ambient;

import com.sysalin.tv.data.local.AmbientModeDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AmbientModeViewModel_Factory implements Factory<AmbientModeViewModel> {
  private final Provider<AmbientModeDataStore> dataStoreProvider;

  private final Provider<AmbientSlideLoader> loaderProvider;

  private AmbientModeViewModel_Factory(Provider<AmbientModeDataStore> dataStoreProvider,
      Provider<AmbientSlideLoader> loaderProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.loaderProvider = loaderProvider;
  }

  /**
   * Asks the data store provider before the loader provider and builds a new ViewModel every time.
   * Whether the loader is shared between ViewModels is decided by the scope of its binding, not
   * here.
   */
  @Override
  public AmbientModeViewModel get() {
    return newInstance(dataStoreProvider.get(), loaderProvider.get());
  }

  public static AmbientModeViewModel_Factory create(
      Provider<AmbientModeDataStore> dataStoreProvider,
      Provider<AmbientSlideLoader> loaderProvider) {
    return new AmbientModeViewModel_Factory(dataStoreProvider, loaderProvider);
  }

  public static AmbientModeViewModel newInstance(AmbientModeDataStore dataStore,
      AmbientSlideLoader loader) {
    return new AmbientModeViewModel(dataStore, loader);
  }
}
