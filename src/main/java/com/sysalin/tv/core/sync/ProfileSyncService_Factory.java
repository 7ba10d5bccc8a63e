/*
 * Supplies ProfileSyncService objects from providers of the auth manager, a Postgrest client, the
 * profile manager and the sync client identity. get() resolves all four each time it is called and
 * newInstance() passes them to the constructor, so every call yields a new service.
 */
package com.sysalin.tv.core.sync;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.postgrest.Postgrest;

public final class ProfileSyncService_Factory implements Factory<ProfileSyncService> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<Postgrest> postgrestProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Every service factory in this package except WatchStateMutationStore_Factory also holds a
   * SyncClientIdentity provider.
   */
  private final Provider<SyncClientIdentity> syncClientIdentityProvider;

  private ProfileSyncService_Factory(Provider<AuthManager> authManagerProvider,
      Provider<Postgrest> postgrestProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider) {
    this.authManagerProvider = authManagerProvider;
    this.postgrestProvider = postgrestProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.syncClientIdentityProvider = syncClientIdentityProvider;
  }

  @Override
  public ProfileSyncService get() {
    // Resolved in the order auth manager, Postgrest, profile manager, identity, which is the order
    // the constructor expects.
    return newInstance(authManagerProvider.get(), postgrestProvider.get(), profileManagerProvider.get(), syncClientIdentityProvider.get());
  }

  public static ProfileSyncService_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<Postgrest> postgrestProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider) {
    return new ProfileSyncService_Factory(authManagerProvider, postgrestProvider, profileManagerProvider, syncClientIdentityProvider);
  }

  public static ProfileSyncService newInstance(AuthManager authManager, Postgrest postgrest,
      ProfileManager profileManager, SyncClientIdentity syncClientIdentity) {
    return new ProfileSyncService(authManager, postgrest, profileManager, syncClientIdentity);
  }
}
