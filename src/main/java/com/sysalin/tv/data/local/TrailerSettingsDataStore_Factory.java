/*
 * Assembles TrailerSettingsDataStore objects from an Android Context, a profile store factory and
 * a profile manager. It is the only store factory in this package that takes a Context and profile
 * services together. create() stores the providers, and get() resolves all three before delegating
 * to newInstance().
 */
package com.sysalin.tv.data.local;

import android.content.Context;

import com.sysalin.tv.core.profile.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TrailerSettingsDataStore_Factory implements Factory<TrailerSettingsDataStore> {
  /**
   * The Context provider comes first, matching its position in both create() and the store's
   * constructor.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ProfileDataStoreFactory> factoryProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private TrailerSettingsDataStore_Factory(Provider<Context> contextProvider,
      Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.contextProvider = contextProvider;
    this.factoryProvider = factoryProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public TrailerSettingsDataStore get() {
    // The Context is fetched first, then the store factory, then the profile manager, following
    // Java's left-to-right argument evaluation. Nothing is cached, so two calls give two distinct
    // stores.
    return newInstance(contextProvider.get(), factoryProvider.get(), profileManagerProvider.get());
  }

  public static TrailerSettingsDataStore_Factory create(Provider<Context> contextProvider,
      Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new TrailerSettingsDataStore_Factory(contextProvider, factoryProvider, profileManagerProvider);
  }

  public static TrailerSettingsDataStore newInstance(Context context,
      ProfileDataStoreFactory factory, ProfileManager profileManager) {
    return new TrailerSettingsDataStore(context, factory, profileManager);
  }
}
