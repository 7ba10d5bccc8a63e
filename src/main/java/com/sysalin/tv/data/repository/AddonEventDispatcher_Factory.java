/*
 * Builds AddonEventDispatcher objects from an AddonApi and an AddonRepository. create() captures
 * the two providers, and get() resolves them before calling newInstance, which runs the
 * constructor.
 */
package com.sysalin.tv.data.repository;

import com.sysalin.tv.data.remote.api.AddonApi;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AddonEventDispatcher_Factory implements Factory<AddonEventDispatcher> {
  private final Provider<AddonApi> apiProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private AddonEventDispatcher_Factory(Provider<AddonApi> apiProvider,
      Provider<AddonRepository> addonRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
  }

  @Override
  public AddonEventDispatcher get() {
    // The API provider is resolved before the repository provider, matching the constructor's
    // parameter order.
    return newInstance(apiProvider.get(), addonRepositoryProvider.get());
  }

  public static AddonEventDispatcher_Factory create(Provider<AddonApi> apiProvider,
      Provider<AddonRepository> addonRepositoryProvider) {
    return new AddonEventDispatcher_Factory(apiProvider, addonRepositoryProvider);
  }

  /**
   * Usable on its own to build a dispatcher from dependencies already in hand.
   */
  public static AddonEventDispatcher newInstance(AddonApi api, AddonRepository addonRepository) {
    return new AddonEventDispatcher(api, addonRepository);
  }
}
