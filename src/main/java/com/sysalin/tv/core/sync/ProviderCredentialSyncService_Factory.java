/*
 * Builds ProviderCredentialSyncService objects from seven providers: a Postgrest client, the auth
 * manager, the profile manager, DebridSettingsDataStore, MDBListSettingsDataStore,
 * AnimeSkipSettingsDataStore and the sync client identity. create() keeps the providers, get()
 * resolves each one on every call, and newInstance() hands the values to the constructor.
 * ProfileSettingsSyncService_Factory takes this service through a provider, so building that
 * service also resolves a ProviderCredentialSyncService.
 */
package com.sysalin.tv.core.sync;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore;
import com.sysalin.tv.data.local.DebridSettingsDataStore;
import com.sysalin.tv.data.local.MDBListSettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.postgrest.Postgrest;

public final class ProviderCredentialSyncService_Factory implements Factory<ProviderCredentialSyncService> {
  /**
   * Postgrest comes first here, while ProfileSyncService_Factory and
   * ProfileSettingsSyncService_Factory put the auth manager first. Each factory follows its own
   * constructor's parameter order.
   */
  private final Provider<Postgrest> postgrestProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * The three settings store providers sit together between the profile manager and the identity,
   * matching their position in the constructor.
   */
  private final Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider;

  private final Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider;

  private final Provider<AnimeSkipSettingsDataStore> animeSkipSettingsDataStoreProvider;

  private final Provider<SyncClientIdentity> syncClientIdentityProvider;

  /**
   * Private, so create() is the single entry point. The parameter order here, in create() and in
   * newInstance() is the same, which is what lets get() forward values by position.
   */
  private ProviderCredentialSyncService_Factory(Provider<Postgrest> postgrestProvider,
      Provider<AuthManager> authManagerProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<AnimeSkipSettingsDataStore> animeSkipSettingsDataStoreProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider) {
    this.postgrestProvider = postgrestProvider;
    this.authManagerProvider = authManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.debridSettingsDataStoreProvider = debridSettingsDataStoreProvider;
    this.mdbListSettingsDataStoreProvider = mdbListSettingsDataStoreProvider;
    this.animeSkipSettingsDataStoreProvider = animeSkipSettingsDataStoreProvider;
    this.syncClientIdentityProvider = syncClientIdentityProvider;
  }

  @Override
  public ProviderCredentialSyncService get() {
    // Seven providers are called left to right. An exception from any of them stops construction
    // before the constructor runs.
    return newInstance(postgrestProvider.get(), authManagerProvider.get(), profileManagerProvider.get(), debridSettingsDataStoreProvider.get(), mdbListSettingsDataStoreProvider.get(), animeSkipSettingsDataStoreProvider.get(), syncClientIdentityProvider.get());
  }

  public static ProviderCredentialSyncService_Factory create(
      Provider<Postgrest> postgrestProvider, Provider<AuthManager> authManagerProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<AnimeSkipSettingsDataStore> animeSkipSettingsDataStoreProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider) {
    return new ProviderCredentialSyncService_Factory(postgrestProvider, authManagerProvider, profileManagerProvider, debridSettingsDataStoreProvider, mdbListSettingsDataStoreProvider, animeSkipSettingsDataStoreProvider, syncClientIdentityProvider);
  }

  /**
   * Takes already built values, bypasses the providers, and constructs one new service per call.
   */
  public static ProviderCredentialSyncService newInstance(Postgrest postgrest,
      AuthManager authManager, ProfileManager profileManager,
      DebridSettingsDataStore debridSettingsDataStore,
      MDBListSettingsDataStore mdbListSettingsDataStore,
      AnimeSkipSettingsDataStore animeSkipSettingsDataStore,
      SyncClientIdentity syncClientIdentity) {
    return new ProviderCredentialSyncService(postgrest, authManager, profileManager, debridSettingsDataStore, mdbListSettingsDataStore, animeSkipSettingsDataStore, syncClientIdentity);
  }
}
