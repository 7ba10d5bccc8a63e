/*
 * Creates MdbListTrackingScrobbler from an auth store, a sync repository, a scrobble service and
 * an episode mapping service. Two of these are the types built by MdbListScrobbleService_Factory
 * and MdbListEpisodeMappingService_Factory. The four providers are resolved only inside get(), and
 * the scrobbler is then built by newInstance().
 */
package com.sysalin.tv.data.mdblist;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListTrackingScrobbler_Factory implements Factory<MdbListTrackingScrobbler> {
  private final Provider<MdbListAuthStore> authProvider;

  private final Provider<MdbListSyncRepository> syncProvider;

  /**
   * Provides the MdbListScrobbleService, passed as the third constructor argument under the name
   * service.
   */
  private final Provider<MdbListScrobbleService> serviceProvider;

  private final Provider<MdbListEpisodeMappingService> episodeMappingsProvider;

  private MdbListTrackingScrobbler_Factory(Provider<MdbListAuthStore> authProvider,
      Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListScrobbleService> serviceProvider,
      Provider<MdbListEpisodeMappingService> episodeMappingsProvider) {
    this.authProvider = authProvider;
    this.syncProvider = syncProvider;
    this.serviceProvider = serviceProvider;
    this.episodeMappingsProvider = episodeMappingsProvider;
  }

  @Override
  public MdbListTrackingScrobbler get() {
    // Resolution order is auth, sync, scrobble service, episode mappings. Each call constructs a
    // new scrobbler, with no caching in this class.
    return newInstance(authProvider.get(), syncProvider.get(), serviceProvider.get(), episodeMappingsProvider.get());
  }

  public static MdbListTrackingScrobbler_Factory create(Provider<MdbListAuthStore> authProvider,
      Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListScrobbleService> serviceProvider,
      Provider<MdbListEpisodeMappingService> episodeMappingsProvider) {
    return new MdbListTrackingScrobbler_Factory(authProvider, syncProvider, serviceProvider, episodeMappingsProvider);
  }

  /**
   * Direct constructor path for callers that already hold all four collaborators. Argument order
   * matches the MdbListTrackingScrobbler constructor.
   */
  public static MdbListTrackingScrobbler newInstance(MdbListAuthStore auth,
      MdbListSyncRepository sync, MdbListScrobbleService service,
      MdbListEpisodeMappingService episodeMappings) {
    return new MdbListTrackingScrobbler(auth, sync, service, episodeMappings);
  }
}
