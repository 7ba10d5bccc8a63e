/*
 * Creates MdbListHistoryService objects from an MdbListApiClient and an MdbListSyncRepository,
 * each resolved by get() at build time. The resulting service type is what
 * MdbListTrackingHistoryWriter_Factory asks for through its serviceProvider.
 */
package com.sysalin.tv.data.mdblist;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListHistoryService_Factory implements Factory<MdbListHistoryService> {
  private final Provider<MdbListApiClient> apiProvider;

  private final Provider<MdbListSyncRepository> syncProvider;

  private MdbListHistoryService_Factory(Provider<MdbListApiClient> apiProvider,
      Provider<MdbListSyncRepository> syncProvider) {
    this.apiProvider = apiProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public MdbListHistoryService get() {
    // The API client is fetched before the sync repository, and every call produces a new service.
    return newInstance(apiProvider.get(), syncProvider.get());
  }

  public static MdbListHistoryService_Factory create(Provider<MdbListApiClient> apiProvider,
      Provider<MdbListSyncRepository> syncProvider) {
    return new MdbListHistoryService_Factory(apiProvider, syncProvider);
  }

  public static MdbListHistoryService newInstance(MdbListApiClient api,
      MdbListSyncRepository sync) {
    return new MdbListHistoryService(api, sync);
  }
}
