/*
 * Builds PlaybackAvailabilityViewModel for Dagger from five providers covering add-on, plugin,
 * metadata, server and server-stream sources. create wraps the providers in a factory whose
 * private constructor only stores them; get resolves each one and passes the results to
 * newInstance, which calls the view model constructor. No view model is cached here, so each get
 * returns a fresh one.
 */
package com.sysalin.tv.ui.components;

import com.sysalin.tv.data.local.PluginDataStore;
import com.sysalin.tv.data.mediaserver.ServerRepository;
import com.sysalin.tv.data.mediaserver.ServerStreams;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.MetaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaybackAvailabilityViewModel_Factory implements Factory<PlaybackAvailabilityViewModel> {
  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<PluginDataStore> pluginDataStoreProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<ServerStreams> serverStreamsProvider;

  /**
   * Storing providers rather than instances defers building the five dependencies until get, so
   * constructing the factory creates none of them.
   */
  private PlaybackAvailabilityViewModel_Factory(Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginDataStore> pluginDataStoreProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<ServerStreams> serverStreamsProvider) {
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.pluginDataStoreProvider = pluginDataStoreProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.serverStreamsProvider = serverStreamsProvider;
  }

  @Override
  public PlaybackAvailabilityViewModel get() {
    // Providers are queried once per call in constructor order, add-on repository first and server
    // streams last; if any provider throws, no view model is created.
    return newInstance(addonRepositoryProvider.get(), pluginDataStoreProvider.get(), metaRepositoryProvider.get(), serverRepositoryProvider.get(), serverStreamsProvider.get());
  }

  public static PlaybackAvailabilityViewModel_Factory create(
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginDataStore> pluginDataStoreProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<ServerStreams> serverStreamsProvider) {
    return new PlaybackAvailabilityViewModel_Factory(addonRepositoryProvider, pluginDataStoreProvider, metaRepositoryProvider, serverRepositoryProvider, serverStreamsProvider);
  }

  /**
   * Static so callers holding ready-made dependencies can build the view model directly, bypassing
   * the providers.
   */
  public static PlaybackAvailabilityViewModel newInstance(AddonRepository addonRepository,
      PluginDataStore pluginDataStore, MetaRepository metaRepository,
      ServerRepository serverRepository, ServerStreams serverStreams) {
    return new PlaybackAvailabilityViewModel(addonRepository, pluginDataStore, metaRepository, serverRepository, serverStreams);
  }
}
