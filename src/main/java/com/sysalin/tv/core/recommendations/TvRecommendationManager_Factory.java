/*
 * Supplies TvRecommendationManager objects from three providers: a Context, a ProgramBuilder and a
 * layout preference store. get() resolves them, and newInstance() passes them to the constructor
 * in that order.
 */
package com.sysalin.tv.core.recommendations;

import android.content.Context;

import com.sysalin.tv.data.local.LayoutPreferenceDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TvRecommendationManager_Factory implements Factory<TvRecommendationManager> {
  private final Provider<Context> contextProvider;

  /**
   * The ProgramBuilder comes through a provider rather than being built here, so whether two
   * managers share a builder depends on that provider. ProgramBuilder_Factory is one factory that
   * constructs this type.
   */
  private final Provider<ProgramBuilder> programBuilderProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private TvRecommendationManager_Factory(Provider<Context> contextProvider,
      Provider<ProgramBuilder> programBuilderProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider) {
    this.contextProvider = contextProvider;
    this.programBuilderProvider = programBuilderProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
  }

  @Override
  public TvRecommendationManager get() {
    // Each call resolves all three providers again and constructs a new manager.
    return newInstance(contextProvider.get(), programBuilderProvider.get(), layoutPreferenceDataStoreProvider.get());
  }

  public static TvRecommendationManager_Factory create(Provider<Context> contextProvider,
      Provider<ProgramBuilder> programBuilderProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider) {
    return new TvRecommendationManager_Factory(contextProvider, programBuilderProvider, layoutPreferenceDataStoreProvider);
  }

  public static TvRecommendationManager newInstance(Context context,
      ProgramBuilder programBuilder, LayoutPreferenceDataStore layoutPreferenceDataStore) {
    return new TvRecommendationManager(context, programBuilder, layoutPreferenceDataStore);
  }
}
