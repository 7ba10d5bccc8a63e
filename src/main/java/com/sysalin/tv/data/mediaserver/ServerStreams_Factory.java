/*
 * Builds ServerStreams objects that depend on a ServerRepository and a ServerMatcher; get()
 * resolves both providers and forwards them to newInstance, which calls the constructor.
 */
package com.sysalin.tv.data.mediaserver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerStreams_Factory implements Factory<ServerStreams> {
  private final Provider<ServerRepository> repositoryProvider;

  private final Provider<ServerMatcher> matcherProvider;

  private ServerStreams_Factory(Provider<ServerRepository> repositoryProvider,
      Provider<ServerMatcher> matcherProvider) {
    this.repositoryProvider = repositoryProvider;
    this.matcherProvider = matcherProvider;
  }

  @Override
  public ServerStreams get() {
    // The matcher provider is resolved after the repository one; when built through
    // ServerMatcher_Factory, a ServerMatcher takes a ServerRepository of its own.
    return newInstance(repositoryProvider.get(), matcherProvider.get());
  }

  public static ServerStreams_Factory create(Provider<ServerRepository> repositoryProvider,
      Provider<ServerMatcher> matcherProvider) {
    return new ServerStreams_Factory(repositoryProvider, matcherProvider);
  }

  public static ServerStreams newInstance(ServerRepository repository, ServerMatcher matcher) {
    return new ServerStreams(repository, matcher);
  }
}
