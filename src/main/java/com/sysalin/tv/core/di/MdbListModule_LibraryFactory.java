/*
 * Supplies MdbListLibraryService from an API client, a sync repository, an auth store and a
 * ProfileManager through MdbListModule.INSTANCE.library. Of the MDBList factories in this
 * document, this one takes the most other MDBList outputs: the API client and the sync repository
 * both come from types built by sibling factories. Resolving it therefore pulls in most of that
 * chain.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.mdblist.MdbListApiClient;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListLibraryService;
import com.sysalin.tv.data.mdblist.MdbListSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MdbListModule_LibraryFactory implements Factory<MdbListLibraryService> {
  private final Provider<MdbListApiClient> apiProvider;

  private final Provider<MdbListSyncRepository> syncProvider;

  private final Provider<MdbListAuthStore> authProvider;

  /**
   * ProfileManager is the only input here that is not MDBList-specific.
   */
  private final Provider<ProfileManager> profilesProvider;

  private MdbListModule_LibraryFactory(Provider<MdbListApiClient> apiProvider,
      Provider<MdbListSyncRepository> syncProvider, Provider<MdbListAuthStore> authProvider,
      Provider<ProfileManager> profilesProvider) {
    this.apiProvider = apiProvider;
    this.syncProvider = syncProvider;
    this.authProvider = authProvider;
    this.profilesProvider = profilesProvider;
  }

  @Override
  public MdbListLibraryService get() {
    // Calls the four providers in order: api, sync, auth, profiles. The sync repository may itself
    // need an API client and auth store, so those types can be requested more than once per call.
    return library(apiProvider.get(), syncProvider.get(), authProvider.get(), profilesProvider.get());
  }

  public static MdbListModule_LibraryFactory create(Provider<MdbListApiClient> apiProvider,
      Provider<MdbListSyncRepository> syncProvider, Provider<MdbListAuthStore> authProvider,
      Provider<ProfileManager> profilesProvider) {
    return new MdbListModule_LibraryFactory(apiProvider, syncProvider, authProvider, profilesProvider);
  }

  public static MdbListLibraryService library(MdbListApiClient api, MdbListSyncRepository sync,
      MdbListAuthStore auth, ProfileManager profiles) {
    // The module's result goes through a null check that throws, so no null service escapes.
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.library(api, sync, auth, profiles));
  }
}
