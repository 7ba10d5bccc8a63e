/*
 * Creates AndroidMdbListSyncStorage from a ProfileDataStoreFactory. It is the one factory in this
 * package needing no Context or profile manager. create() keeps the provider, and get() resolves
 * it.
 */
package com.sysalin.tv.data.mdblist;

import com.sysalin.tv.data.local.ProfileDataStoreFactory;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidMdbListSyncStorage_Factory implements Factory<AndroidMdbListSyncStorage> {
  private final Provider<ProfileDataStoreFactory> factoryProvider;

  private AndroidMdbListSyncStorage_Factory(Provider<ProfileDataStoreFactory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public AndroidMdbListSyncStorage get() {
    return newInstance(factoryProvider.get());
  }

  public static AndroidMdbListSyncStorage_Factory create(
      Provider<ProfileDataStoreFactory> factoryProvider) {
    return new AndroidMdbListSyncStorage_Factory(factoryProvider);
  }

  /**
   * Takes the store factory directly, so code that already has one can build the storage without a
   * provider. Each call returns a new object.
   */
  public static AndroidMdbListSyncStorage newInstance(ProfileDataStoreFactory factory) {
    return new AndroidMdbListSyncStorage(factory);
  }
}
