/*
 * Creates MediaServersViewModel objects from a single ServerRepository provider. create wraps the
 * provider in a factory, and get reads it on each call and passes the result through newInstance
 * to the view model constructor.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.data.mediaserver.ServerRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaServersViewModel_Factory implements Factory<MediaServersViewModel> {
  private final Provider<ServerRepository> repositoryProvider;

  /**
   * Stores the provider without calling it.
   */
  private MediaServersViewModel_Factory(Provider<ServerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MediaServersViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static MediaServersViewModel_Factory create(
      Provider<ServerRepository> repositoryProvider) {
    return new MediaServersViewModel_Factory(repositoryProvider);
  }

  public static MediaServersViewModel newInstance(ServerRepository repository) {
    return new MediaServersViewModel(repository);
  }
}
