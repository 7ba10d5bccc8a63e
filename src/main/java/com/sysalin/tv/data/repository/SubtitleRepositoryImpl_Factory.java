/*
 * Gives Dagger SubtitleRepositoryImpl objects built from an Android Context, the addon API and an
 * AddonRepositoryImpl; get resolves the three providers and passes them to newInstance, which runs
 * the constructor.
 */
package com.sysalin.tv.data.repository;

import android.content.Context;

import com.sysalin.tv.data.remote.api.AddonApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SubtitleRepositoryImpl_Factory implements Factory<SubtitleRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<AddonApi> apiProvider;

  /**
   * Typed to the concrete AddonRepositoryImpl, not the AddonRepository interface, so the graph
   * must be able to supply that class itself.
   */
  private final Provider<AddonRepositoryImpl> addonRepositoryProvider;

  private SubtitleRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider, Provider<AddonRepositoryImpl> addonRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
  }

  @Override
  public SubtitleRepositoryImpl get() {
    // Resolves the Context, then the API, then the repository, and returns a new
    // SubtitleRepositoryImpl on every call.
    return newInstance(contextProvider.get(), apiProvider.get(), addonRepositoryProvider.get());
  }

  public static SubtitleRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider, Provider<AddonRepositoryImpl> addonRepositoryProvider) {
    return new SubtitleRepositoryImpl_Factory(contextProvider, apiProvider, addonRepositoryProvider);
  }

  public static SubtitleRepositoryImpl newInstance(Context context, AddonApi api,
      AddonRepositoryImpl addonRepository) {
    return new SubtitleRepositoryImpl(context, api, addonRepository);
  }
}
