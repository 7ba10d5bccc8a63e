/*
 * Builds MdbListRatingsClient from four parts: an MDBListApi, an MdbListApiClient, an
 * MdbListAuthStore and a Moshi instance for JSON. Holding two distinct API types means the client
 * gets both the MDBListApi interface and the account-level MdbListApiClient. All four providers
 * are resolved in get() and handed to newInstance().
 */
package com.sysalin.tv.data.mdblist;

import com.sysalin.tv.data.remote.api.MDBListApi;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListRatingsClient_Factory implements Factory<MdbListRatingsClient> {
  /**
   * Provides the MDBListApi type, a different type from the MdbListApiClient provided below. The
   * two are not interchangeable.
   */
  private final Provider<MDBListApi> apiProvider;

  /**
   * Passed as the accountApi argument, second in the constructor.
   */
  private final Provider<MdbListApiClient> accountApiProvider;

  private final Provider<MdbListAuthStore> authStoreProvider;

  private final Provider<Moshi> moshiProvider;

  private MdbListRatingsClient_Factory(Provider<MDBListApi> apiProvider,
      Provider<MdbListApiClient> accountApiProvider, Provider<MdbListAuthStore> authStoreProvider,
      Provider<Moshi> moshiProvider) {
    this.apiProvider = apiProvider;
    this.accountApiProvider = accountApiProvider;
    this.authStoreProvider = authStoreProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MdbListRatingsClient get() {
    // Resolves providers left to right: API, account API, auth store, Moshi. The four results go
    // straight to the constructor, producing a new client per call.
    return newInstance(apiProvider.get(), accountApiProvider.get(), authStoreProvider.get(), moshiProvider.get());
  }

  public static MdbListRatingsClient_Factory create(Provider<MDBListApi> apiProvider,
      Provider<MdbListApiClient> accountApiProvider, Provider<MdbListAuthStore> authStoreProvider,
      Provider<Moshi> moshiProvider) {
    return new MdbListRatingsClient_Factory(apiProvider, accountApiProvider, authStoreProvider, moshiProvider);
  }

  public static MdbListRatingsClient newInstance(MDBListApi api, MdbListApiClient accountApi,
      MdbListAuthStore authStore, Moshi moshi) {
    return new MdbListRatingsClient(api, accountApi, authStore, moshi);
  }
}
