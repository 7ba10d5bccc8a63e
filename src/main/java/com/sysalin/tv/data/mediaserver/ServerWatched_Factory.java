/*
 * Produces ServerWatched objects from a Context, a ServerRepository, a ServerMatcher and a
 * ServerCatalog. get() resolves the four stored providers and delegates to newInstance, which
 * calls the constructor with the same argument order.
 */
package com.sysalin.tv.data.mediaserver;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerWatched_Factory implements Factory<ServerWatched> {
  private final Provider<Context> contextProvider;

  private final Provider<ServerRepository> repositoryProvider;

  private final Provider<ServerMatcher> matcherProvider;

  private final Provider<ServerCatalog> catalogProvider;

  /**
   * Only create() calls this constructor.
   */
  private ServerWatched_Factory(Provider<Context> contextProvider,
      Provider<ServerRepository> repositoryProvider, Provider<ServerMatcher> matcherProvider,
      Provider<ServerCatalog> catalogProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.matcherProvider = matcherProvider;
    this.catalogProvider = catalogProvider;
  }

  @Override
  public ServerWatched get() {
    // Resolution order is context, repository, matcher, catalog; when built through their own
    // factories, ServerMatcher and ServerCatalog each take a ServerRepository as well.
    return newInstance(contextProvider.get(), repositoryProvider.get(), matcherProvider.get(), catalogProvider.get());
  }

  public static ServerWatched_Factory create(Provider<Context> contextProvider,
      Provider<ServerRepository> repositoryProvider, Provider<ServerMatcher> matcherProvider,
      Provider<ServerCatalog> catalogProvider) {
    return new ServerWatched_Factory(contextProvider, repositoryProvider, matcherProvider, catalogProvider);
  }

  /**
   * Direct construction path for callers that already hold the four dependencies.
   */
  public static ServerWatched newInstance(Context context, ServerRepository repository,
      ServerMatcher matcher, ServerCatalog catalog) {
    return new ServerWatched(context, repository, matcher, catalog);
  }
}
