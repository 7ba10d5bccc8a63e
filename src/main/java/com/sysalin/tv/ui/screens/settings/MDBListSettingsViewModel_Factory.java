/*
 * Creates MDBListSettingsViewModel objects. create wraps three providers, for the settings store,
 * the MDBList API and the auth store, in a factory, and each get reads all three and passes the
 * values to newInstance, which calls the constructor.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.data.local.MDBListSettingsDataStore;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.remote.api.MDBListApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MDBListSettingsViewModel_Factory implements Factory<MDBListSettingsViewModel> {
  private final Provider<MDBListSettingsDataStore> dataStoreProvider;

  private final Provider<MDBListApi> mdbListApiProvider;

  private final Provider<MdbListAuthStore> authStoreProvider;

  /**
   * Stores the providers without calling them, so dependencies are resolved only when get runs.
   */
  private MDBListSettingsViewModel_Factory(Provider<MDBListSettingsDataStore> dataStoreProvider,
      Provider<MDBListApi> mdbListApiProvider, Provider<MdbListAuthStore> authStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.mdbListApiProvider = mdbListApiProvider;
    this.authStoreProvider = authStoreProvider;
  }

  @Override
  public MDBListSettingsViewModel get() {
    // The providers are read again on each call, in the order settings store, API, then auth
    // store, which matches the parameters of newInstance.
    return newInstance(dataStoreProvider.get(), mdbListApiProvider.get(), authStoreProvider.get());
  }

  public static MDBListSettingsViewModel_Factory create(
      Provider<MDBListSettingsDataStore> dataStoreProvider,
      Provider<MDBListApi> mdbListApiProvider, Provider<MdbListAuthStore> authStoreProvider) {
    return new MDBListSettingsViewModel_Factory(dataStoreProvider, mdbListApiProvider, authStoreProvider);
  }

  public static MDBListSettingsViewModel newInstance(MDBListSettingsDataStore dataStore,
      MDBListApi mdbListApi, MdbListAuthStore authStore) {
    return new MDBListSettingsViewModel(dataStore, mdbListApi, authStore);
  }
}
