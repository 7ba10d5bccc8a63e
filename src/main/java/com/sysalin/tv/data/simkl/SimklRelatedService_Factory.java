/*
 * Builds SimklRelatedService for Dagger from two providers, an API client and an ID resolver.
 * create stores the providers; each get call then asks both for a current instance and passes them
 * to newInstance, which calls the constructor, so every get returns a new service.
 */
package com.sysalin.tv.data.simkl;

import com.sysalin.tv.data.repository.SimklIdResolver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SimklRelatedService_Factory implements Factory<SimklRelatedService> {
  private final Provider<SimklApiClient> apiClientProvider;

  private final Provider<SimklIdResolver> simklIdResolverProvider;

  private SimklRelatedService_Factory(Provider<SimklApiClient> apiClientProvider,
      Provider<SimklIdResolver> simklIdResolverProvider) {
    this.apiClientProvider = apiClientProvider;
    this.simklIdResolverProvider = simklIdResolverProvider;
  }

  @Override
  public SimklRelatedService get() {
    // Arguments are fetched in constructor order, API client first, then the resolver.
    return newInstance(apiClientProvider.get(), simklIdResolverProvider.get());
  }

  public static SimklRelatedService_Factory create(Provider<SimklApiClient> apiClientProvider,
      Provider<SimklIdResolver> simklIdResolverProvider) {
    return new SimklRelatedService_Factory(apiClientProvider, simklIdResolverProvider);
  }

  public static SimklRelatedService newInstance(SimklApiClient apiClient,
      SimklIdResolver simklIdResolver) {
    return new SimklRelatedService(apiClient, simklIdResolver);
  }
}
