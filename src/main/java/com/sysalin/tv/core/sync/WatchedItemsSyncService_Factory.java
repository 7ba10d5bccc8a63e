/*
 * Builds WatchedItemsSyncService instances from eight dependencies held as Dagger providers. The
 * create method only stores the providers and does not call any of them. Each later get() asks
 * every provider for a value, in parameter order, and hands the results to newInstance, which
 * calls the service constructor directly. The factory keeps no state beyond its final provider
 * fields, and each get() yields a newly constructed service.
 */
package com.sysalin.tv.core.sync;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchedItemsPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.postgrest.Postgrest;

public final class WatchedItemsSyncService_Factory implements Factory<WatchedItemsSyncService> {
  private final Provider<AuthManager> authManagerProvider;

  /**
   * Postgrest is the Supabase client type from the supabase-kt library. Only its provider is held
   * here, so no client is fetched until get() runs.
   */
  private final Provider<Postgrest> postgrestProvider;

  private final Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

  private final Provider<TrackingProgressProviderRegistry> trackingProviderRegistryProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<SyncClientIdentity> syncClientIdentityProvider;

  private final Provider<WatchStateMutationStore> mutationStoreProvider;

  /**
   * Private, so outside callers obtain a factory only through create. The constructor just stores
   * references and does not check any provider for null.
   */
  private WatchedItemsSyncService_Factory(Provider<AuthManager> authManagerProvider,
      Provider<Postgrest> postgrestProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<TrackingProgressProviderRegistry> trackingProviderRegistryProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<WatchStateMutationStore> mutationStoreProvider) {
    this.authManagerProvider = authManagerProvider;
    this.postgrestProvider = postgrestProvider;
    this.watchedItemsPreferencesProvider = watchedItemsPreferencesProvider;
    this.trackingProviderRegistryProvider = trackingProviderRegistryProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.syncClientIdentityProvider = syncClientIdentityProvider;
    this.mutationStoreProvider = mutationStoreProvider;
  }

  @Override
  public WatchedItemsSyncService get() {
    // Providers are called one at a time, from authManagerProvider to mutationStoreProvider. If
    // one throws, the later ones are not called and no service is built. Whether repeated calls
    // share dependency objects depends on what each provider returns, but the service itself is
    // always new.
    return newInstance(authManagerProvider.get(), postgrestProvider.get(), watchedItemsPreferencesProvider.get(), trackingProviderRegistryProvider.get(), traktSettingsDataStoreProvider.get(), profileManagerProvider.get(), syncClientIdentityProvider.get(), mutationStoreProvider.get());
  }

  public static WatchedItemsSyncService_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<Postgrest> postgrestProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<TrackingProgressProviderRegistry> trackingProviderRegistryProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<WatchStateMutationStore> mutationStoreProvider) {
    return new WatchedItemsSyncService_Factory(authManagerProvider, postgrestProvider, watchedItemsPreferencesProvider, trackingProviderRegistryProvider, traktSettingsDataStoreProvider, profileManagerProvider, syncClientIdentityProvider, mutationStoreProvider);
  }

  /**
   * The argument order matches the service constructor. All eight parameter types differ, so
   * swapping two arguments fails to compile instead of silently miswiring the service.
   */
  public static WatchedItemsSyncService newInstance(AuthManager authManager, Postgrest postgrest,
      WatchedItemsPreferences watchedItemsPreferences,
      TrackingProgressProviderRegistry trackingProviderRegistry,
      TraktSettingsDataStore traktSettingsDataStore, ProfileManager profileManager,
      SyncClientIdentity syncClientIdentity, WatchStateMutationStore mutationStore) {
    return new WatchedItemsSyncService(authManager, postgrest, watchedItemsPreferences, trackingProviderRegistry, traktSettingsDataStore, profileManager, syncClientIdentity, mutationStore);
  }
}
