/*
 * Supplies MDBListRepository objects from an MdbListRatingsClient, an MDBListSettingsDataStore, a
 * TmdbService and a Context. create() stores the four providers, and they are resolved only inside
 * get(), which hands the values to newInstance to run the constructor.
 */
package com.sysalin.tv.data.repository;

import android.content.Context;

import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.data.local.MDBListSettingsDataStore;
import com.sysalin.tv.data.mdblist.MdbListRatingsClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MDBListRepository_Factory implements Factory<MDBListRepository> {
  /**
   * Typed as MdbListRatingsClient though named apiProvider; its value becomes the constructor's
   * first argument.
   */
  private final Provider<MdbListRatingsClient> apiProvider;

  private final Provider<MDBListSettingsDataStore> settingsDataStoreProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<Context> contextProvider;

  private MDBListRepository_Factory(Provider<MdbListRatingsClient> apiProvider,
      Provider<MDBListSettingsDataStore> settingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MDBListRepository get() {
    // Resolution order is ratings client, settings store, TmdbService, Context; a fresh repository
    // is constructed on each call.
    return newInstance(apiProvider.get(), settingsDataStoreProvider.get(), tmdbServiceProvider.get(), contextProvider.get());
  }

  public static MDBListRepository_Factory create(Provider<MdbListRatingsClient> apiProvider,
      Provider<MDBListSettingsDataStore> settingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider, Provider<Context> contextProvider) {
    return new MDBListRepository_Factory(apiProvider, settingsDataStoreProvider, tmdbServiceProvider, contextProvider);
  }

  /**
   * Context is the last argument here, so callers passing arguments by position must put it after
   * the TmdbService.
   */
  public static MDBListRepository newInstance(MdbListRatingsClient api,
      MDBListSettingsDataStore settingsDataStore, TmdbService tmdbService, Context context) {
    return new MDBListRepository(api, settingsDataStore, tmdbService, context);
  }
}
