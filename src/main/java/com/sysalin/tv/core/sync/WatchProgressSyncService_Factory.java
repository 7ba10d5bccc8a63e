/*
 * Assembles WatchProgressSyncService objects from eight providers: the auth manager, a Postgrest
 * client, watch progress preferences, a TrackingProgressProviderRegistry, Trakt settings, the
 * profile manager, the sync client identity and a WatchStateMutationStore. get() resolves all
 * eight on each call, left to right, and newInstance() forwards them to the constructor, so each
 * call constructs a new service. The mutation store is the type that
 * WatchStateMutationStore_Factory builds from a ProfileDataStoreFactory.
 */
package com.sysalin.tv.core.sync;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchProgressPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.postgrest.Postgrest;

public final class WatchProgressSyncService_Factory implements Factory<WatchProgressSyncService> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<Postgrest> postgrestProvider;

  private final Provider<WatchProgressPreferences> watchProgressPreferencesProvider;

  /**
   * Holds a provider of the registry, not the registry itself, so the registry is requested again
   * at each get().
   */
  private final Provider<TrackingProgressProviderRegistry> trackingProviderRegistryProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<SyncClientIdentity> syncClientIdentityProvider;

  /**
   * Last in every parameter list of this factory. get(), create() and newInstance() rely on this
   * argument keeping the same position in all three.
   */
  private final Provider<WatchStateMutationStore> mutationStoreProvider;

  /**
   * Reached only through create(). It stores the eight providers without calling them, so nothing
   * is resolved until get().
   */
  private WatchProgressSyncService_Factory(Provider<AuthManager> authManagerProvider,
      Provider<Postgrest> postgrestProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<TrackingProgressProviderRegistry> trackingProviderRegistryProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<WatchStateMutationStore> mutationStoreProvider) {
    this.authManagerProvider = authManagerProvider;
    this.postgrestProvider = postgrestProvider;
    this.watchProgressPreferencesProvider = watchProgressPreferencesProvider;
    this.trackingProviderRegistryProvider = trackingProviderRegistryProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.syncClientIdentityProvider = syncClientIdentityProvider;
    this.mutationStoreProvider = mutationStoreProvider;
  }

  @Override
  public WatchProgressSyncService get() {
    // Suppose the Trakt settings provider throws. By then the auth, Postgrest, preferences and
    // registry providers have already run, but the profile manager, identity and mutation store
    // providers never run, and no service is built.
    return newInstance(authManagerProvider.get(), postgrestProvider.get(), watchProgressPreferencesProvider.get(), trackingProviderRegistryProvider.get(), traktSettingsDataStoreProvider.get(), profileManagerProvider.get(), syncClientIdentityProvider.get(), mutationStoreProvider.get());
  }

  public static WatchProgressSyncService_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<Postgrest> postgrestProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<TrackingProgressProviderRegistry> trackingProviderRegistryProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<WatchStateMutationStore> mutationStoreProvider) {
    return new WatchProgressSyncService_Factory(authManagerProvider, postgrestProvider, watchProgressPreferencesProvider, trackingProviderRegistryProvider, traktSettingsDataStoreProvider, profileManagerProvider, syncClientIdentityProvider, mutationStoreProvider);
  }

  /**
   * A direct construction path for callers that already hold all eight objects.
   */
  public static WatchProgressSyncService newInstance(AuthManager authManager, Postgrest postgrest,
      WatchProgressPreferences watchProgressPreferences,
      TrackingProgressProviderRegistry trackingProviderRegistry,
      TraktSettingsDataStore traktSettingsDataStore, ProfileManager profileManager,
      SyncClientIdentity syncClientIdentity, WatchStateMutationStore mutationStore) {
    return new WatchProgressSyncService(authManager, postgrest, watchProgressPreferences, trackingProviderRegistry, traktSettingsDataStore, profileManager, syncClientIdentity, mutationStore);
  }
}
