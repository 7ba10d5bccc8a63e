/*
 * Exposes a ServerRepository as a ProfileScopedCredentialStore via
 * MediaServerModule.INSTANCE.credentialStore. The result has the element type of the
 * credential-store set that AccountLocalDataResetService_Factory passes to the reset service.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.core.profile.ProfileScopedCredentialStore;
import com.sysalin.tv.data.mediaserver.ServerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MediaServerModule_CredentialStoreFactory implements Factory<ProfileScopedCredentialStore> {
  private final Provider<ServerRepository> repositoryProvider;

  private MediaServerModule_CredentialStoreFactory(Provider<ServerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProfileScopedCredentialStore get() {
    // The repository is resolved on each call and wrapped again.
    return credentialStore(repositoryProvider.get());
  }

  public static MediaServerModule_CredentialStoreFactory create(
      Provider<ServerRepository> repositoryProvider) {
    return new MediaServerModule_CredentialStoreFactory(repositoryProvider);
  }

  /**
   * A null result from the module causes a throw rather than a null store.
   */
  public static ProfileScopedCredentialStore credentialStore(ServerRepository repository) {
    return Preconditions.checkNotNullFromProvides(MediaServerModule.INSTANCE.credentialStore(repository));
  }
}
