/*
 * Builds PlaybackSettingsViewModel objects from seven providers: player settings, device-local
 * player preferences, trailer settings, the add-on repository, the plugin manager, torrent
 * settings and the torrent service. create stores the providers in a new factory, and each get
 * reads every provider once and passes the values to newInstance, which calls the view model
 * constructor. The parameter order is the same in the constructor, create, get and newInstance. It
 * must stay in step with the view model constructor when a dependency is added or removed.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.core.plugin.PluginManager;
import com.sysalin.tv.core.torrent.TorrentService;
import com.sysalin.tv.core.torrent.TorrentSettings;
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaybackSettingsViewModel_Factory implements Factory<PlaybackSettingsViewModel> {
  /**
   * Dependencies are held as providers rather than values, so nothing is constructed until a view
   * model is requested.
   */
  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider;

  private final Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<PluginManager> pluginManagerProvider;

  private final Provider<TorrentSettings> torrentSettingsProvider;

  private final Provider<TorrentService> torrentServiceProvider;

  /**
   * Private, so factories come only from create. The providers are stored as passed, unchecked.
   */
  private PlaybackSettingsViewModel_Factory(
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider,
      Provider<TorrentSettings> torrentSettingsProvider,
      Provider<TorrentService> torrentServiceProvider) {
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.deviceLocalPlayerPreferencesProvider = deviceLocalPlayerPreferencesProvider;
    this.trailerSettingsDataStoreProvider = trailerSettingsDataStoreProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.pluginManagerProvider = pluginManagerProvider;
    this.torrentSettingsProvider = torrentSettingsProvider;
    this.torrentServiceProvider = torrentServiceProvider;
  }

  @Override
  public PlaybackSettingsViewModel get() {
    // Each call builds one view model and reads all seven providers again, in argument order. An
    // exception from any of them stops construction.
    return newInstance(playerSettingsDataStoreProvider.get(), deviceLocalPlayerPreferencesProvider.get(), trailerSettingsDataStoreProvider.get(), addonRepositoryProvider.get(), pluginManagerProvider.get(), torrentSettingsProvider.get(), torrentServiceProvider.get());
  }

  /**
   * Returns a new factory each time and shares nothing across calls.
   */
  public static PlaybackSettingsViewModel_Factory create(
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider,
      Provider<TorrentSettings> torrentSettingsProvider,
      Provider<TorrentService> torrentServiceProvider) {
    return new PlaybackSettingsViewModel_Factory(playerSettingsDataStoreProvider, deviceLocalPlayerPreferencesProvider, trailerSettingsDataStoreProvider, addonRepositoryProvider, pluginManagerProvider, torrentSettingsProvider, torrentServiceProvider);
  }

  /**
   * Lets callers build the view model directly from existing objects, bypassing the providers.
   */
  public static PlaybackSettingsViewModel newInstance(
      PlayerSettingsDataStore playerSettingsDataStore,
      DeviceLocalPlayerPreferences deviceLocalPlayerPreferences,
      TrailerSettingsDataStore trailerSettingsDataStore, AddonRepository addonRepository,
      PluginManager pluginManager, TorrentSettings torrentSettings,
      TorrentService torrentService) {
    return new PlaybackSettingsViewModel(playerSettingsDataStore, deviceLocalPlayerPreferences, trailerSettingsDataStore, addonRepository, pluginManager, torrentSettings, torrentService);
  }
}
