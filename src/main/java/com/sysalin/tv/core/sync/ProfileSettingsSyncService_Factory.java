/*
 * Builds ProfileSettingsSyncService objects from ten providers, the widest dependency list in this
 * package. Besides the auth manager, Postgrest, the profile manager, a ProfileDataStoreFactory and
 * the sync client identity, it takes two other sync services, ProviderCredentialSyncService and
 * MediaServerSyncService. It also takes a TmdbSettingsDataStore, the MetaRepository and a
 * ContinueWatchingEnrichmentCache. get() resolves all ten on every call, and newInstance()
 * forwards them to the constructor in declaration order, so building this service also resolves
 * both nested sync services through their providers.
 */
package com.sysalin.tv.core.sync;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache;
import com.sysalin.tv.data.local.ProfileDataStoreFactory;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.domain.repository.MetaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.postgrest.Postgrest;

public final class ProfileSettingsSyncService_Factory implements Factory<ProfileSettingsSyncService> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<Postgrest> postgrestProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider;

  private final Provider<SyncClientIdentity> syncClientIdentityProvider;

  /**
   * Held as a provider, so the credential sync service is resolved only when get() runs.
   * ProviderCredentialSyncService_Factory constructs this type.
   */
  private final Provider<ProviderCredentialSyncService> providerCredentialSyncServiceProvider;

  /**
   * Also resolved only at get() time. MediaServerSyncService_Factory builds this type from its own
   * five providers.
   */
  private final Provider<MediaServerSyncService> mediaServerSyncServiceProvider;

  private final Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  /**
   * Last in every parameter list of this factory. get(), create() and newInstance() line up by
   * position, so this argument must keep the same place in all three.
   */
  private final Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider;

  /**
   * Private, so create() is the only way to obtain this factory. It forwards its ten providers in
   * the same positional order.
   */
  private ProfileSettingsSyncService_Factory(Provider<AuthManager> authManagerProvider,
      Provider<Postgrest> postgrestProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<ProviderCredentialSyncService> providerCredentialSyncServiceProvider,
      Provider<MediaServerSyncService> mediaServerSyncServiceProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider) {
    this.authManagerProvider = authManagerProvider;
    this.postgrestProvider = postgrestProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.profileDataStoreFactoryProvider = profileDataStoreFactoryProvider;
    this.syncClientIdentityProvider = syncClientIdentityProvider;
    this.providerCredentialSyncServiceProvider = providerCredentialSyncServiceProvider;
    this.mediaServerSyncServiceProvider = mediaServerSyncServiceProvider;
    this.tmdbSettingsDataStoreProvider = tmdbSettingsDataStoreProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.cwEnrichmentCacheProvider = cwEnrichmentCacheProvider;
  }

  @Override
  public ProfileSettingsSyncService get() {
    // One get() call invokes ten providers left to right, from the auth manager to the enrichment
    // cache. If any of them throws, no service is constructed and the providers after it are never
    // called.
    return newInstance(authManagerProvider.get(), postgrestProvider.get(), profileManagerProvider.get(), profileDataStoreFactoryProvider.get(), syncClientIdentityProvider.get(), providerCredentialSyncServiceProvider.get(), mediaServerSyncServiceProvider.get(), tmdbSettingsDataStoreProvider.get(), metaRepositoryProvider.get(), cwEnrichmentCacheProvider.get());
  }

  public static ProfileSettingsSyncService_Factory create(
      Provider<AuthManager> authManagerProvider, Provider<Postgrest> postgrestProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<ProviderCredentialSyncService> providerCredentialSyncServiceProvider,
      Provider<MediaServerSyncService> mediaServerSyncServiceProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider) {
    return new ProfileSettingsSyncService_Factory(authManagerProvider, postgrestProvider, profileManagerProvider, profileDataStoreFactoryProvider, syncClientIdentityProvider, providerCredentialSyncServiceProvider, mediaServerSyncServiceProvider, tmdbSettingsDataStoreProvider, metaRepositoryProvider, cwEnrichmentCacheProvider);
  }

  /**
   * Skips the providers entirely, so every one of the ten dependencies must already be built
   * before this is called.
   */
  public static ProfileSettingsSyncService newInstance(AuthManager authManager, Postgrest postgrest,
      ProfileManager profileManager, ProfileDataStoreFactory profileDataStoreFactory,
      SyncClientIdentity syncClientIdentity,
      ProviderCredentialSyncService providerCredentialSyncService,
      MediaServerSyncService mediaServerSyncService, TmdbSettingsDataStore tmdbSettingsDataStore,
      MetaRepository metaRepository, ContinueWatchingEnrichmentCache cwEnrichmentCache) {
    return new ProfileSettingsSyncService(authManager, postgrest, profileManager, profileDataStoreFactory, syncClientIdentity, providerCredentialSyncService, mediaServerSyncService, tmdbSettingsDataStore, metaRepository, cwEnrichmentCache);
  }
}
