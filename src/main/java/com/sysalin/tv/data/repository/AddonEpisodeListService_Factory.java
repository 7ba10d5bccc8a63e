/*
 * Creates AddonEpisodeListService objects whose only dependency is a MetaRepository, resolved from
 * the stored provider each time get() is called.
 */
package com.sysalin.tv.data.repository;

import com.sysalin.tv.domain.repository.MetaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AddonEpisodeListService_Factory implements Factory<AddonEpisodeListService> {
  private final Provider<MetaRepository> metaRepositoryProvider;

  private AddonEpisodeListService_Factory(Provider<MetaRepository> metaRepositoryProvider) {
    this.metaRepositoryProvider = metaRepositoryProvider;
  }

  @Override
  public AddonEpisodeListService get() {
    // A new service object is built on every call; this class holds no instance of its own.
    return newInstance(metaRepositoryProvider.get());
  }

  public static AddonEpisodeListService_Factory create(
      Provider<MetaRepository> metaRepositoryProvider) {
    return new AddonEpisodeListService_Factory(metaRepositoryProvider);
  }

  public static AddonEpisodeListService newInstance(MetaRepository metaRepository) {
    return new AddonEpisodeListService(metaRepository);
  }
}
