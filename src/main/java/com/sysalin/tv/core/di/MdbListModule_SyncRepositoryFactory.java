/*
 * Supplies MdbListSyncRepository from sync storage, an auth store, an API client and a
 * ProfileManager via MdbListModule.INSTANCE.syncRepository. Its output is one of the inputs of
 * MdbListModule_LibraryFactory. Both factories also take an API client and auth store, so the
 * library's graph asks for those types along two paths.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.mdblist.AndroidMdbListSyncStorage;
import com.sysalin.tv.data.mdblist.MdbListApiClient;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MdbListModule_SyncRepositoryFactory implements Factory<MdbListSyncRepository> {
  private final Provider<AndroidMdbListSyncStorage> storageProvider;

  private final Provider<MdbListAuthStore> authProvider;

  private final Provider<MdbListApiClient> apiProvider;

  /**
   * Same ProfileManager type that the library factory takes.
   */
  private final Provider<ProfileManager> profilesProvider;

  private MdbListModule_SyncRepositoryFactory(
      Provider<AndroidMdbListSyncStorage> storageProvider,
      Provider<MdbListAuthStore> authProvider, Provider<MdbListApiClient> apiProvider,
      Provider<ProfileManager> profilesProvider) {
    this.storageProvider = storageProvider;
    this.authProvider = authProvider;
    this.apiProvider = apiProvider;
    this.profilesProvider = profilesProvider;
  }

  @Override
  public MdbListSyncRepository get() {
    // Resolves storage first, then auth, API and profiles. If any provider throws, the repository
    // is not built.
    return syncRepository(storageProvider.get(), authProvider.get(), apiProvider.get(), profilesProvider.get());
  }

  public static MdbListModule_SyncRepositoryFactory create(
      Provider<AndroidMdbListSyncStorage> storageProvider,
      Provider<MdbListAuthStore> authProvider, Provider<MdbListApiClient> apiProvider,
      Provider<ProfileManager> profilesProvider) {
    return new MdbListModule_SyncRepositoryFactory(storageProvider, authProvider, apiProvider, profilesProvider);
  }

  public static MdbListSyncRepository syncRepository(AndroidMdbListSyncStorage storage,
      MdbListAuthStore auth, MdbListApiClient api, ProfileManager profiles) {
    // Throws instead of returning null when the module yields no repository.
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.syncRepository(storage, auth, api, profiles));
  }
}
