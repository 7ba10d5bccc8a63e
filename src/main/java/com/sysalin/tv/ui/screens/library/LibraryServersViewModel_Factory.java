/*
 * Creates LibraryServersViewModel from a ServerCatalog and a ServerRepository. create() stores
 * both as providers, each get() resolves them in that order, and newInstance then runs the view
 * model's constructor with the two values.
 */
package com.sysalin.tv.ui.screens.library;

import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.mediaserver.ServerRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LibraryServersViewModel_Factory implements Factory<LibraryServersViewModel> {
  private final Provider<ServerCatalog> serverCatalogProvider;

  private final Provider<ServerRepository> repositoryProvider;

  private LibraryServersViewModel_Factory(Provider<ServerCatalog> serverCatalogProvider,
      Provider<ServerRepository> repositoryProvider) {
    this.serverCatalogProvider = serverCatalogProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LibraryServersViewModel get() {
    // Both providers are called on every get(), and a new view model is built each time. Any
    // sharing between those view models comes only from how ServerCatalog and ServerRepository are
    // bound.
    return newInstance(serverCatalogProvider.get(), repositoryProvider.get());
  }

  public static LibraryServersViewModel_Factory create(
      Provider<ServerCatalog> serverCatalogProvider,
      Provider<ServerRepository> repositoryProvider) {
    return new LibraryServersViewModel_Factory(serverCatalogProvider, repositoryProvider);
  }

  public static LibraryServersViewModel newInstance(ServerCatalog serverCatalog,
      ServerRepository repository) {
    return new LibraryServersViewModel(serverCatalog, repository);
  }
}
