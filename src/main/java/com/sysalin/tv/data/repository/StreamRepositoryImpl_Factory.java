/*
 * Supplies StreamRepositoryImpl instances to Dagger from ten providers: an Android Context, the
 * addon API and repository, the plugin and profile managers, debrid settings, debrid presentation
 * and local availability services, the TMDB service and ServerStreams. create stores the providers
 * in a new factory, get resolves each one and passes the values to newInstance, and newInstance
 * calls the StreamRepositoryImpl constructor. The repository is typed against the AddonRepository
 * interface, so it receives whatever the graph binds to that interface.
 */
package com.sysalin.tv.data.repository;

import android.content.Context;

import com.sysalin.tv.core.debrid.DebridStreamPresentation;
import com.sysalin.tv.core.debrid.LocalDebridAvailabilityService;
import com.sysalin.tv.core.plugin.PluginManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.data.local.DebridSettingsDataStore;
import com.sysalin.tv.data.mediaserver.ServerStreams;
import com.sysalin.tv.data.remote.api.AddonApi;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StreamRepositoryImpl_Factory implements Factory<StreamRepositoryImpl> {
  /**
   * Every provider field is read only in get, and stays unresolved until then.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AddonApi> apiProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<PluginManager> pluginManagerProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<DebridStreamPresentation> debridStreamPresentationProvider;

  private final Provider<LocalDebridAvailabilityService> localDebridAvailabilityServiceProvider;

  private final Provider<ServerStreams> serverStreamsProvider;

  /**
   * Private; create is the entry point, and it takes the ten providers in the order that get
   * forwards their values.
   */
  private StreamRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider, Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<DebridStreamPresentation> debridStreamPresentationProvider,
      Provider<LocalDebridAvailabilityService> localDebridAvailabilityServiceProvider,
      Provider<ServerStreams> serverStreamsProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.pluginManagerProvider = pluginManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.debridSettingsDataStoreProvider = debridSettingsDataStoreProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.debridStreamPresentationProvider = debridStreamPresentationProvider;
    this.localDebridAvailabilityServiceProvider = localDebridAvailabilityServiceProvider;
    this.serverStreamsProvider = serverStreamsProvider;
  }

  @Override
  public StreamRepositoryImpl get() {
    // The ten get calls run left to right, so the Context is obtained first and ServerStreams
    // last, and any work a provider does to build its object happens in that order; every call
    // returns a new StreamRepositoryImpl.
    return newInstance(contextProvider.get(), apiProvider.get(), addonRepositoryProvider.get(), pluginManagerProvider.get(), profileManagerProvider.get(), debridSettingsDataStoreProvider.get(), tmdbServiceProvider.get(), debridStreamPresentationProvider.get(), localDebridAvailabilityServiceProvider.get(), serverStreamsProvider.get());
  }

  /**
   * Resolves nothing itself, so it can run before any dependency can be built; building happens on
   * the first get.
   */
  public static StreamRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider, Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<DebridStreamPresentation> debridStreamPresentationProvider,
      Provider<LocalDebridAvailabilityService> localDebridAvailabilityServiceProvider,
      Provider<ServerStreams> serverStreamsProvider) {
    return new StreamRepositoryImpl_Factory(contextProvider, apiProvider, addonRepositoryProvider, pluginManagerProvider, profileManagerProvider, debridSettingsDataStoreProvider, tmdbServiceProvider, debridStreamPresentationProvider, localDebridAvailabilityServiceProvider, serverStreamsProvider);
  }

  /**
   * Constructs the repository directly from ready values without providers. Adding a dependency to
   * StreamRepositoryImpl means changing this method, get, the fields, the constructor and create
   * together, keeping one parameter order across all of them.
   */
  public static StreamRepositoryImpl newInstance(Context context, AddonApi api,
      AddonRepository addonRepository, PluginManager pluginManager, ProfileManager profileManager,
      DebridSettingsDataStore debridSettingsDataStore, TmdbService tmdbService,
      DebridStreamPresentation debridStreamPresentation,
      LocalDebridAvailabilityService localDebridAvailabilityService, ServerStreams serverStreams) {
    return new StreamRepositoryImpl(context, api, addonRepository, pluginManager, profileManager, debridSettingsDataStore, tmdbService, debridStreamPresentation, localDebridAvailabilityService, serverStreams);
  }
}
