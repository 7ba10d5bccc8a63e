/*
 * Produces MdbListScrobbleService objects from an MdbListApiClient and an MdbListSyncRepository,
 * the same dependency pair the history service uses. Its output type feeds the scrobbler and
 * progress-provider factories here.
 */
package com.sysalin.tv.data.mdblist;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListScrobbleService_Factory implements Factory<MdbListScrobbleService> {
  private final Provider<MdbListApiClient> apiProvider;

  private final Provider<MdbListSyncRepository> syncProvider;

  private MdbListScrobbleService_Factory(Provider<MdbListApiClient> apiProvider,
      Provider<MdbListSyncRepository> syncProvider) {
    this.apiProvider = apiProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public MdbListScrobbleService get() {
    return newInstance(apiProvider.get(), syncProvider.get());
  }

  /**
   * The only public way to build this factory. It stores both providers without calling them, so
   * nothing is resolved until get().
   */
  public static MdbListScrobbleService_Factory create(Provider<MdbListApiClient> apiProvider,
      Provider<MdbListSyncRepository> syncProvider) {
    return new MdbListScrobbleService_Factory(apiProvider, syncProvider);
  }

  public static MdbListScrobbleService newInstance(MdbListApiClient api,
      MdbListSyncRepository sync) {
    return new MdbListScrobbleService(api, sync);
  }
}
