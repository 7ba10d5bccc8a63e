/*
 * Supplies ServerRepository from server persistence, a SyncClientIdentity and ProfileDataStore via
 * MediaServerModule.INSTANCE.repository. Its output is the only input of
 * MediaServerModule_CredentialStoreFactory. The repository built here is therefore what that
 * factory turns into a credential store.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.core.sync.SyncClientIdentity;
import com.sysalin.tv.data.local.ProfileDataStore;
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence;
import com.sysalin.tv.data.mediaserver.ServerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MediaServerModule_RepositoryFactory implements Factory<ServerRepository> {
  private final Provider<AndroidServerPersistence> persistenceProvider;

  /**
   * SyncClientIdentity is the only input that does not come from local storage types.
   */
  private final Provider<SyncClientIdentity> identityProvider;

  private final Provider<ProfileDataStore> profileDataStoreProvider;

  private MediaServerModule_RepositoryFactory(
      Provider<AndroidServerPersistence> persistenceProvider,
      Provider<SyncClientIdentity> identityProvider,
      Provider<ProfileDataStore> profileDataStoreProvider) {
    this.persistenceProvider = persistenceProvider;
    this.identityProvider = identityProvider;
    this.profileDataStoreProvider = profileDataStoreProvider;
  }

  @Override
  public ServerRepository get() {
    // The three providers are called in order: persistence, identity, then profile store. Each
    // call builds a new repository.
    return repository(persistenceProvider.get(), identityProvider.get(), profileDataStoreProvider.get());
  }

  public static MediaServerModule_RepositoryFactory create(
      Provider<AndroidServerPersistence> persistenceProvider,
      Provider<SyncClientIdentity> identityProvider,
      Provider<ProfileDataStore> profileDataStoreProvider) {
    return new MediaServerModule_RepositoryFactory(persistenceProvider, identityProvider, profileDataStoreProvider);
  }

  public static ServerRepository repository(AndroidServerPersistence persistence,
      SyncClientIdentity identity, ProfileDataStore profileDataStore) {
    // Throws if the module method returns null, so callers always get a repository or an
    // exception.
    return Preconditions.checkNotNullFromProvides(MediaServerModule.INSTANCE.repository(persistence, identity, profileDataStore));
  }
}
