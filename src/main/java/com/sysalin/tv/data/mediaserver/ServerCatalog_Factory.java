/*
 * Supplies ServerCatalog objects by wiring together a Context, a ServerRepository and an
 * AddonRepository. The three providers are held from create() onward and queried only inside
 * get(), which passes their current values to newInstance in constructor order.
 */
package com.sysalin.tv.data.mediaserver;

import android.content.Context;

import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerCatalog_Factory implements Factory<ServerCatalog> {
  private final Provider<Context> contextProvider;

  private final Provider<ServerRepository> repositoryProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private ServerCatalog_Factory(Provider<Context> contextProvider,
      Provider<ServerRepository> repositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
  }

  @Override
  public ServerCatalog get() {
    // Providers are read left to right, context first, so any construction work they trigger
    // happens in that order on every call.
    return newInstance(contextProvider.get(), repositoryProvider.get(), addonRepositoryProvider.get());
  }

  public static ServerCatalog_Factory create(Provider<Context> contextProvider,
      Provider<ServerRepository> repositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider) {
    return new ServerCatalog_Factory(contextProvider, repositoryProvider, addonRepositoryProvider);
  }

  /**
   * Static entry point that skips the providers entirely, so callers that already hold the three
   * dependencies can build a ServerCatalog directly.
   */
  public static ServerCatalog newInstance(Context context, ServerRepository repository,
      AddonRepository addonRepository) {
    return new ServerCatalog(context, repository, addonRepository);
  }
}
