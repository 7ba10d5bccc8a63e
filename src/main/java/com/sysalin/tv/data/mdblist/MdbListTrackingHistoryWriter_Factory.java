/*
 * Builds MdbListTrackingHistoryWriter from a sync repository, a history service and an episode
 * mapping service. The last two are the types produced by MdbListHistoryService_Factory and
 * MdbListEpisodeMappingService_Factory, so one get() here can cascade into their construction,
 * depending on how the providers are bound.
 */
package com.sysalin.tv.data.mdblist;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListTrackingHistoryWriter_Factory implements Factory<MdbListTrackingHistoryWriter> {
  private final Provider<MdbListSyncRepository> syncProvider;

  /**
   * Yields the MdbListHistoryService that becomes the writer's service argument.
   */
  private final Provider<MdbListHistoryService> serviceProvider;

  private final Provider<MdbListEpisodeMappingService> episodeMappingsProvider;

  private MdbListTrackingHistoryWriter_Factory(Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListHistoryService> serviceProvider,
      Provider<MdbListEpisodeMappingService> episodeMappingsProvider) {
    this.syncProvider = syncProvider;
    this.serviceProvider = serviceProvider;
    this.episodeMappingsProvider = episodeMappingsProvider;
  }

  @Override
  public MdbListTrackingHistoryWriter get() {
    // Order is sync repository, history service, then episode mappings. An exception from an
    // earlier provider skips the later ones, and no writer is returned.
    return newInstance(syncProvider.get(), serviceProvider.get(), episodeMappingsProvider.get());
  }

  public static MdbListTrackingHistoryWriter_Factory create(
      Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListHistoryService> serviceProvider,
      Provider<MdbListEpisodeMappingService> episodeMappingsProvider) {
    return new MdbListTrackingHistoryWriter_Factory(syncProvider, serviceProvider, episodeMappingsProvider);
  }

  /**
   * Static builder for callers holding all three dependencies. Each call makes a fresh writer.
   */
  public static MdbListTrackingHistoryWriter newInstance(MdbListSyncRepository sync,
      MdbListHistoryService service, MdbListEpisodeMappingService episodeMappings) {
    return new MdbListTrackingHistoryWriter(sync, service, episodeMappings);
  }
}
