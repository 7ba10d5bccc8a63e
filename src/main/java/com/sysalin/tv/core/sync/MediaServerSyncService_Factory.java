/*
 * Assembles MediaServerSyncService objects from five providers: a Postgrest client, the auth
 * manager, the profile manager, the server repository and the sync client identity. create()
 * captures the providers, get() resolves each one once per call, and newInstance() passes the five
 * values to the constructor in the same order. ProfileSettingsSyncService_Factory in this package
 * takes this service as a dependency through its own provider field.
 */
package com.sysalin.tv.core.sync;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.mediaserver.ServerRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.postgrest.Postgrest;

public final class MediaServerSyncService_Factory implements Factory<MediaServerSyncService> {
  private final Provider<Postgrest> postgrestProvider;

  private final Provider<AuthManager> authManagerProvider;

  /**
   * Resolved on each get() like the other fields. ProfileManager is the type that
   * ProfileManager_Factory constructs.
   */
  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ServerRepository> repositoryProvider;

  private final Provider<SyncClientIdentity> syncClientIdentityProvider;

  private MediaServerSyncService_Factory(Provider<Postgrest> postgrestProvider,
      Provider<AuthManager> authManagerProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<ServerRepository> repositoryProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider) {
    this.postgrestProvider = postgrestProvider;
    this.authManagerProvider = authManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.syncClientIdentityProvider = syncClientIdentityProvider;
  }

  @Override
  public MediaServerSyncService get() {
    // The argument order matches newInstance(). Swapping two providers of different types would
    // not compile, so the positional wiring stays type-checked.
    return newInstance(postgrestProvider.get(), authManagerProvider.get(), profileManagerProvider.get(), repositoryProvider.get(), syncClientIdentityProvider.get());
  }

  public static MediaServerSyncService_Factory create(
      Provider<Postgrest> postgrestProvider, Provider<AuthManager> authManagerProvider,
      Provider<ProfileManager> profileManagerProvider, Provider<ServerRepository> repositoryProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider) {
    return new MediaServerSyncService_Factory(postgrestProvider, authManagerProvider, profileManagerProvider, repositoryProvider, syncClientIdentityProvider);
  }

  public static MediaServerSyncService newInstance(Postgrest postgrest, AuthManager authManager,
      ProfileManager profileManager, ServerRepository repository,
      SyncClientIdentity syncClientIdentity) {
    return new MediaServerSyncService(postgrest, authManager, profileManager, repository, syncClientIdentity);
  }
}
