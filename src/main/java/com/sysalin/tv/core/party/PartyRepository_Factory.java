/*
 * Assembles a PartyRepository from seven collaborators: the PartyApi, Supabase Realtime, auth and
 * profile managers, the avatar repository, the sync client identity and the server configuration.
 * get() resolves all seven providers and passes them straight to the repository constructor. No
 * module method or null check is involved.
 */
package com.sysalin.tv.core.party;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.SyncClientIdentity;
import com.sysalin.tv.data.remote.supabase.AvatarRepository;
import com.sysalin.tv.domain.model.ServerConfiguration;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.realtime.Realtime;

/**
 * The field order mirrors the constructor parameters of PartyRepository. A new dependency there
 * must be added consistently here, in create(), in newInstance() and in get().
 */
public final class PartyRepository_Factory implements Factory<PartyRepository> {
  /**
   * PartyApi is itself produced by PartyApi_Factory, so this provider typically leads back to a
   * Postgrest binding.
   */
  private final Provider<PartyApi> apiProvider;

  private final Provider<Realtime> realtimeProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<AvatarRepository> avatarRepositoryProvider;

  private final Provider<SyncClientIdentity> syncClientIdentityProvider;

  /**
   * ServerConfiguration is injected as a domain model value rather than a service, yet it is
   * fetched through a provider the same way as the others.
   */
  private final Provider<ServerConfiguration> serverConfigurationProvider;

  private PartyRepository_Factory(Provider<PartyApi> apiProvider,
      Provider<Realtime> realtimeProvider, Provider<AuthManager> authManagerProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<ServerConfiguration> serverConfigurationProvider) {
    this.apiProvider = apiProvider;
    this.realtimeProvider = realtimeProvider;
    this.authManagerProvider = authManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.avatarRepositoryProvider = avatarRepositoryProvider;
    this.syncClientIdentityProvider = syncClientIdentityProvider;
    this.serverConfigurationProvider = serverConfigurationProvider;
  }

  @Override
  public PartyRepository get() {
    // Providers are called in argument order, left to right. Each one is queried once per get(),
    // so a new PartyRepository is built on every call.
    return newInstance(apiProvider.get(), realtimeProvider.get(), authManagerProvider.get(), profileManagerProvider.get(), avatarRepositoryProvider.get(), syncClientIdentityProvider.get(), serverConfigurationProvider.get());
  }

  public static PartyRepository_Factory create(Provider<PartyApi> apiProvider,
      Provider<Realtime> realtimeProvider, Provider<AuthManager> authManagerProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<SyncClientIdentity> syncClientIdentityProvider,
      Provider<ServerConfiguration> serverConfigurationProvider) {
    // create() only stores the providers; nothing is resolved until get() runs, so constructing
    // the factory never touches Realtime or auth.
    return new PartyRepository_Factory(apiProvider, realtimeProvider, authManagerProvider, profileManagerProvider, avatarRepositoryProvider, syncClientIdentityProvider, serverConfigurationProvider);
  }

  public static PartyRepository newInstance(PartyApi api, Realtime realtime,
      AuthManager authManager, ProfileManager profileManager, AvatarRepository avatarRepository,
      SyncClientIdentity syncClientIdentity, ServerConfiguration serverConfiguration) {
    // Arguments go to the constructor in the same order as they are declared. Swapping two of the
    // same type would compile, so keep the positions aligned with PartyRepository.
    return new PartyRepository(api, realtime, authManager, profileManager, avatarRepository, syncClientIdentity, serverConfiguration);
  }
}
