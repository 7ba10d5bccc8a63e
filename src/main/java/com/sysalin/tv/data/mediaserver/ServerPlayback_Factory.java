/*
 * Creates ServerPlayback objects, each backed by a ServerRepository taken from the stored provider
 * when get() runs.
 */
package com.sysalin.tv.data.mediaserver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerPlayback_Factory implements Factory<ServerPlayback> {
  private final Provider<ServerRepository> repositoryProvider;

  private ServerPlayback_Factory(Provider<ServerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ServerPlayback get() {
    // The repository is resolved per call rather than captured once, so whatever the provider
    // returns at that moment is used.
    return newInstance(repositoryProvider.get());
  }

  public static ServerPlayback_Factory create(Provider<ServerRepository> repositoryProvider) {
    return new ServerPlayback_Factory(repositoryProvider);
  }

  public static ServerPlayback newInstance(ServerRepository repository) {
    return new ServerPlayback(repository);
  }
}
