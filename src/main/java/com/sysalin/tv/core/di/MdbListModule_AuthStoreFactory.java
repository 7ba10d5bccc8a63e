/*
 * Supplies MdbListAuthStore by combining a persistence object with ProfileDataStore through
 * MdbListModule.INSTANCE.authStore. The auth, API, credential, sync and library factories in this
 * document all take this store type, so its construction sits below most of the MDBList graph.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.local.ProfileDataStore;
import com.sysalin.tv.data.mdblist.AndroidMdbListAuthPersistence;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MdbListModule_AuthStoreFactory implements Factory<MdbListAuthStore> {
  private final Provider<AndroidMdbListAuthPersistence> persistenceProvider;

  private final Provider<ProfileDataStore> profileDataStoreProvider;

  private MdbListModule_AuthStoreFactory(
      Provider<AndroidMdbListAuthPersistence> persistenceProvider,
      Provider<ProfileDataStore> profileDataStoreProvider) {
    this.persistenceProvider = persistenceProvider;
    this.profileDataStoreProvider = profileDataStoreProvider;
  }

  @Override
  public MdbListAuthStore get() {
    // Both providers are asked on every call, so each call yields a new store.
    return authStore(persistenceProvider.get(), profileDataStoreProvider.get());
  }

  public static MdbListModule_AuthStoreFactory create(
      Provider<AndroidMdbListAuthPersistence> persistenceProvider,
      Provider<ProfileDataStore> profileDataStoreProvider) {
    return new MdbListModule_AuthStoreFactory(persistenceProvider, profileDataStoreProvider);
  }

  public static MdbListAuthStore authStore(AndroidMdbListAuthPersistence persistence,
      ProfileDataStore profileDataStore) {
    // Throws instead of returning null if the module method yields null.
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.authStore(persistence, profileDataStore));
  }
}
