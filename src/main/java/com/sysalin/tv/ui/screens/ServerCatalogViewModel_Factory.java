/*
 * Builds ServerCatalogViewModel for Dagger from a SavedStateHandle provider and a ServerCatalog
 * provider. create stores both; each get resolves them and passes the results to newInstance,
 * which constructs a new view model, so no instance is reused.
 */
package com.sysalin.tv.ui.screens;

import androidx.lifecycle.SavedStateHandle;

import com.sysalin.tv.data.mediaserver.ServerCatalog;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerCatalogViewModel_Factory implements Factory<ServerCatalogViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ServerCatalog> serverCatalogProvider;

  private ServerCatalogViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.serverCatalogProvider = serverCatalogProvider;
  }

  @Override
  public ServerCatalogViewModel get() {
    // The SavedStateHandle is fetched at get time, so each view model receives whatever handle the
    // provider supplies at that moment.
    return newInstance(savedStateHandleProvider.get(), serverCatalogProvider.get());
  }

  public static ServerCatalogViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    return new ServerCatalogViewModel_Factory(savedStateHandleProvider, serverCatalogProvider);
  }

  public static ServerCatalogViewModel newInstance(SavedStateHandle savedStateHandle,
      ServerCatalog serverCatalog) {
    return new ServerCatalogViewModel(savedStateHandle, serverCatalog);
  }
}
