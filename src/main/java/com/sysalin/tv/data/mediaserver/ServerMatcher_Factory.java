/*
 * Produces ServerMatcher objects from four dependencies: a ServerRepository, two TMDB-facing
 * services and a MetaRepository. create() stores the four providers, and get() resolves each one
 * and passes the results to newInstance, which calls the ServerMatcher constructor with arguments
 * in the same order.
 */
package com.sysalin.tv.data.mediaserver;

import com.sysalin.tv.core.tmdb.TmdbMetadataService;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.domain.repository.MetaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerMatcher_Factory implements Factory<ServerMatcher> {
  private final Provider<ServerRepository> repositoryProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<TmdbMetadataService> tmdbMetadataProvider;

  /**
   * Private, so the only way to obtain a factory is through create().
   */
  private ServerMatcher_Factory(Provider<ServerRepository> repositoryProvider,
      Provider<TmdbService> tmdbServiceProvider, Provider<MetaRepository> metaRepositoryProvider,
      Provider<TmdbMetadataService> tmdbMetadataProvider) {
    this.repositoryProvider = repositoryProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.tmdbMetadataProvider = tmdbMetadataProvider;
  }

  @Override
  public ServerMatcher get() {
    // Each get() resolves all four providers anew and constructs a fresh ServerMatcher; the
    // factory itself keeps no built instance.
    return newInstance(repositoryProvider.get(), tmdbServiceProvider.get(), metaRepositoryProvider.get(), tmdbMetadataProvider.get());
  }

  public static ServerMatcher_Factory create(Provider<ServerRepository> repositoryProvider,
      Provider<TmdbService> tmdbServiceProvider, Provider<MetaRepository> metaRepositoryProvider,
      Provider<TmdbMetadataService> tmdbMetadataProvider) {
    return new ServerMatcher_Factory(repositoryProvider, tmdbServiceProvider, metaRepositoryProvider, tmdbMetadataProvider);
  }

  /**
   * Argument order must match the ServerMatcher constructor: repository, TmdbService,
   * MetaRepository, then TmdbMetadataService.
   */
  public static ServerMatcher newInstance(ServerRepository repository, TmdbService tmdbService,
      MetaRepository metaRepository, TmdbMetadataService tmdbMetadata) {
    return new ServerMatcher(repository, tmdbService, metaRepository, tmdbMetadata);
  }
}
