/*
 * Supplies TraktEpisodeMappingService objects to Dagger, built from the TraktApi, a
 * TraktAuthService and an AddonEpisodeListService; get resolves the three providers in that order
 * and hands them to newInstance.
 */
package com.sysalin.tv.data.repository;

import com.sysalin.tv.data.remote.api.TraktApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TraktEpisodeMappingService_Factory implements Factory<TraktEpisodeMappingService> {
  private final Provider<TraktApi> traktApiProvider;

  /**
   * Held as a provider, so no auth service is obtained until get runs.
   */
  private final Provider<TraktAuthService> traktAuthServiceProvider;

  private final Provider<AddonEpisodeListService> addonEpisodeListServiceProvider;

  private TraktEpisodeMappingService_Factory(Provider<TraktApi> traktApiProvider,
      Provider<TraktAuthService> traktAuthServiceProvider,
      Provider<AddonEpisodeListService> addonEpisodeListServiceProvider) {
    this.traktApiProvider = traktApiProvider;
    this.traktAuthServiceProvider = traktAuthServiceProvider;
    this.addonEpisodeListServiceProvider = addonEpisodeListServiceProvider;
  }

  @Override
  public TraktEpisodeMappingService get() {
    // The TraktApi passed here is resolved apart from any TraktApi held inside the
    // TraktAuthService; whether both are the same object depends on the scope of that binding.
    return newInstance(traktApiProvider.get(), traktAuthServiceProvider.get(), addonEpisodeListServiceProvider.get());
  }

  public static TraktEpisodeMappingService_Factory create(Provider<TraktApi> traktApiProvider,
      Provider<TraktAuthService> traktAuthServiceProvider,
      Provider<AddonEpisodeListService> addonEpisodeListServiceProvider) {
    return new TraktEpisodeMappingService_Factory(traktApiProvider, traktAuthServiceProvider, addonEpisodeListServiceProvider);
  }

  /**
   * Builds the service from ready values; all three parameter types differ, so a misordered call
   * fails to compile.
   */
  public static TraktEpisodeMappingService newInstance(TraktApi traktApi,
      TraktAuthService traktAuthService, AddonEpisodeListService addonEpisodeListService) {
    return new TraktEpisodeMappingService(traktApi, traktAuthService, addonEpisodeListService);
  }
}
