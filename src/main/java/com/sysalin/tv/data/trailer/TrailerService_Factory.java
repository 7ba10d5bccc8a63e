/*
 * Supplies TrailerService to Dagger by holding six providers and resolving them only when get is
 * called. create is the sole way to build the factory, since its constructor is private; get pulls
 * one instance from each provider and hands all six to newInstance, which calls the TrailerService
 * constructor directly. The factory keeps no instance of its own, so each get yields a new
 * service, though the dependencies it receives may be shared if their providers return the same
 * object.
 */
package com.sysalin.tv.data.trailer;

import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;
import com.sysalin.tv.data.remote.api.TmdbApi;
import com.sysalin.tv.data.remote.api.TrailerApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TrailerService_Factory implements Factory<TrailerService> {
  private final Provider<TrailerApi> trailerApiProvider;

  private final Provider<TmdbApi> tmdbApiProvider;

  private final Provider<InAppYouTubeExtractor> inAppYouTubeExtractorProvider;

  private final Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

  /**
   * Providers are only stored here; nothing is resolved until get runs, so building the factory
   * creates none of the six dependencies.
   */
  private TrailerService_Factory(Provider<TrailerApi> trailerApiProvider,
      Provider<TmdbApi> tmdbApiProvider,
      Provider<InAppYouTubeExtractor> inAppYouTubeExtractorProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider) {
    this.trailerApiProvider = trailerApiProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.inAppYouTubeExtractorProvider = inAppYouTubeExtractorProvider;
    this.tmdbSettingsDataStoreProvider = tmdbSettingsDataStoreProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.trailerSettingsDataStoreProvider = trailerSettingsDataStoreProvider;
  }

  @Override
  public TrailerService get() {
    // Each provider is asked once per call, left to right in constructor order; a provider that
    // throws stops construction before any TrailerService is built.
    return newInstance(trailerApiProvider.get(), tmdbApiProvider.get(), inAppYouTubeExtractorProvider.get(), tmdbSettingsDataStoreProvider.get(), tmdbServiceProvider.get(), trailerSettingsDataStoreProvider.get());
  }

  public static TrailerService_Factory create(Provider<TrailerApi> trailerApiProvider,
      Provider<TmdbApi> tmdbApiProvider,
      Provider<InAppYouTubeExtractor> inAppYouTubeExtractorProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider) {
    return new TrailerService_Factory(trailerApiProvider, tmdbApiProvider, inAppYouTubeExtractorProvider, tmdbSettingsDataStoreProvider, tmdbServiceProvider, trailerSettingsDataStoreProvider);
  }

  /**
   * Takes already resolved dependencies, letting callers build a TrailerService without going
   * through providers.
   */
  public static TrailerService newInstance(TrailerApi trailerApi, TmdbApi tmdbApi,
      InAppYouTubeExtractor inAppYouTubeExtractor, TmdbSettingsDataStore tmdbSettingsDataStore,
      TmdbService tmdbService, TrailerSettingsDataStore trailerSettingsDataStore) {
    return new TrailerService(trailerApi, tmdbApi, inAppYouTubeExtractor, tmdbSettingsDataStore, tmdbService, trailerSettingsDataStore);
  }
}
