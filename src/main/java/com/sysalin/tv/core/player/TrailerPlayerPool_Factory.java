/*
 * Dagger factory that builds TrailerPlayerPool from a Context and the player and trailer settings
 * stores. create wraps the three providers, and each get() resolves them in that order and
 * constructs a new pool through newInstance.
 */
package com.sysalin.tv.core.player;

import android.content.Context;

import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TrailerPlayerPool_Factory implements Factory<TrailerPlayerPool> {
  private final Provider<Context> contextProvider;

  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

  /**
   * Private, so create is the only way to obtain this factory.
   */
  private TrailerPlayerPool_Factory(Provider<Context> contextProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider) {
    this.contextProvider = contextProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.trailerSettingsDataStoreProvider = trailerSettingsDataStoreProvider;
  }

  @Override
  public TrailerPlayerPool get() {
    // The player settings store here is the same type ExternalPlaybackTracker_Factory requests;
    // whether both get one instance is up to the provider passed to create.
    return newInstance(contextProvider.get(), playerSettingsDataStoreProvider.get(), trailerSettingsDataStoreProvider.get());
  }

  public static TrailerPlayerPool_Factory create(Provider<Context> contextProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider) {
    return new TrailerPlayerPool_Factory(contextProvider, playerSettingsDataStoreProvider, trailerSettingsDataStoreProvider);
  }

  /**
   * Builds a pool from resolved dependencies, skipping providers.
   */
  public static TrailerPlayerPool newInstance(Context context,
      PlayerSettingsDataStore playerSettingsDataStore,
      TrailerSettingsDataStore trailerSettingsDataStore) {
    return new TrailerPlayerPool(context, playerSettingsDataStore, trailerSettingsDataStore);
  }
}
