/*
 * Builds SkipIntroRepository objects for Dagger's dependency graph from six providers: the
 * IntroDb, AniSkip and AnimeSkip APIs, a SimklIdResolver, the AnimeSkip settings store and the
 * TMDB service. The static create method wraps the providers in a factory, get takes one value
 * from each and passes them to newInstance, and newInstance calls the repository constructor.
 * Nothing is resolved when the factory is built.
 */
package com.sysalin.tv.data.repository;

import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore;
import com.sysalin.tv.data.remote.api.AniSkipApi;
import com.sysalin.tv.data.remote.api.AnimeSkipApi;
import com.sysalin.tv.data.remote.api.IntroDbApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SkipIntroRepository_Factory implements Factory<SkipIntroRepository> {
  /**
   * Each field keeps a provider, not a value, so a dependency is obtained only when get runs;
   * whether a shared or a fresh object comes back depends on how that binding is scoped.
   */
  private final Provider<IntroDbApi> introDbApiProvider;

  private final Provider<AniSkipApi> aniSkipApiProvider;

  private final Provider<AnimeSkipApi> animeSkipApiProvider;

  private final Provider<SimklIdResolver> simklResolverProvider;

  private final Provider<AnimeSkipSettingsDataStore> animeSkipSettingsDataStoreProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  /**
   * Private, so factories come only from create, which takes the providers in the same order.
   */
  private SkipIntroRepository_Factory(Provider<IntroDbApi> introDbApiProvider,
      Provider<AniSkipApi> aniSkipApiProvider, Provider<AnimeSkipApi> animeSkipApiProvider,
      Provider<SimklIdResolver> simklResolverProvider,
      Provider<AnimeSkipSettingsDataStore> animeSkipSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider) {
    this.introDbApiProvider = introDbApiProvider;
    this.aniSkipApiProvider = aniSkipApiProvider;
    this.animeSkipApiProvider = animeSkipApiProvider;
    this.simklResolverProvider = simklResolverProvider;
    this.animeSkipSettingsDataStoreProvider = animeSkipSettingsDataStoreProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
  }

  @Override
  public SkipIntroRepository get() {
    // Java evaluates these get calls left to right, so dependencies are resolved in
    // constructor-parameter order, and each call returns a new SkipIntroRepository.
    return newInstance(introDbApiProvider.get(), aniSkipApiProvider.get(), animeSkipApiProvider.get(), simklResolverProvider.get(), animeSkipSettingsDataStoreProvider.get(), tmdbServiceProvider.get());
  }

  public static SkipIntroRepository_Factory create(Provider<IntroDbApi> introDbApiProvider,
      Provider<AniSkipApi> aniSkipApiProvider, Provider<AnimeSkipApi> animeSkipApiProvider,
      Provider<SimklIdResolver> simklResolverProvider,
      Provider<AnimeSkipSettingsDataStore> animeSkipSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider) {
    return new SkipIntroRepository_Factory(introDbApiProvider, aniSkipApiProvider, animeSkipApiProvider, simklResolverProvider, animeSkipSettingsDataStoreProvider, tmdbServiceProvider);
  }

  /**
   * Builds the repository from values already at hand; all six parameter types differ, so
   * arguments in the wrong order fail to compile.
   */
  public static SkipIntroRepository newInstance(IntroDbApi introDbApi, AniSkipApi aniSkipApi,
      AnimeSkipApi animeSkipApi, SimklIdResolver simklResolver,
      AnimeSkipSettingsDataStore animeSkipSettingsDataStore, TmdbService tmdbService) {
    return new SkipIntroRepository(introDbApi, aniSkipApi, animeSkipApi, simklResolver, animeSkipSettingsDataStore, tmdbService);
  }
}
