/*
 * Supplies MdbListEpisodeMappingService instances built from three sources: an
 * AddonEpisodeListService, a TmdbApi and a TmdbService. The mapping service is itself a dependency
 * of the history writer, progress provider and scrobbler factories in this package. Dependencies
 * are pulled lazily in get() and passed to newInstance().
 */
package com.sysalin.tv.data.mdblist;

import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.data.remote.api.TmdbApi;
import com.sysalin.tv.data.repository.AddonEpisodeListService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListEpisodeMappingService_Factory implements Factory<MdbListEpisodeMappingService> {
  /**
   * Resolved first in get(). The argument order here must match the service constructor, since no
   * names are checked.
   */
  private final Provider<AddonEpisodeListService> addonEpisodesProvider;

  private final Provider<TmdbApi> tmdbApiProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private MdbListEpisodeMappingService_Factory(
      Provider<AddonEpisodeListService> addonEpisodesProvider,
      Provider<TmdbApi> tmdbApiProvider, Provider<TmdbService> tmdbServiceProvider) {
    this.addonEpisodesProvider = addonEpisodesProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
  }

  @Override
  public MdbListEpisodeMappingService get() {
    // Calls the three providers in order: addon episodes, TMDB API, TMDB service. A failure in any
    // of them aborts construction before the later providers are reached.
    return newInstance(addonEpisodesProvider.get(), tmdbApiProvider.get(), tmdbServiceProvider.get());
  }

  public static MdbListEpisodeMappingService_Factory create(
      Provider<AddonEpisodeListService> addonEpisodesProvider, Provider<TmdbApi> tmdbApiProvider,
      Provider<TmdbService> tmdbServiceProvider) {
    return new MdbListEpisodeMappingService_Factory(addonEpisodesProvider, tmdbApiProvider, tmdbServiceProvider);
  }

  /**
   * Static route for callers that already hold all three collaborators. Argument order mirrors the
   * MdbListEpisodeMappingService constructor.
   */
  public static MdbListEpisodeMappingService newInstance(AddonEpisodeListService addonEpisodes,
      TmdbApi tmdbApi, TmdbService tmdbService) {
    return new MdbListEpisodeMappingService(addonEpisodes, tmdbApi, tmdbService);
  }
}
