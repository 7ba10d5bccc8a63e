/*
 * Creates SubtitleFontsViewModel objects from an Android Context and the player settings store.
 * create wraps both providers in a factory, and get reads them on each call and forwards the
 * values through newInstance to the constructor, Context first.
 */
package com.sysalin.tv.ui.screens.settings;

import android.content.Context;

import com.sysalin.tv.data.local.PlayerSettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SubtitleFontsViewModel_Factory implements Factory<SubtitleFontsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private SubtitleFontsViewModel_Factory(Provider<Context> contextProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider) {
    this.contextProvider = contextProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
  }

  @Override
  public SubtitleFontsViewModel get() {
    // Both providers are read anew on every call, so each view model gets what they return at that
    // time.
    return newInstance(contextProvider.get(), playerSettingsDataStoreProvider.get());
  }

  public static SubtitleFontsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider) {
    return new SubtitleFontsViewModel_Factory(contextProvider, playerSettingsDataStoreProvider);
  }

  public static SubtitleFontsViewModel newInstance(Context context,
      PlayerSettingsDataStore playerSettingsDataStore) {
    return new SubtitleFontsViewModel(context, playerSettingsDataStore);
  }
}
