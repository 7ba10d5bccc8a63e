/*
 * Creates MdbListTrackingLibraryProvider from an MdbListLibraryService and an
 * MdbListTrackingProvider. The second is the type MdbListTrackingProvider_Factory builds, so
 * constructing this object may in turn resolve the auth store, profile manager and scrobbler that
 * the tracking provider needs.
 */
package com.sysalin.tv.data.mdblist;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListTrackingLibraryProvider_Factory implements Factory<MdbListTrackingLibraryProvider> {
  private final Provider<MdbListLibraryService> serviceProvider;

  /**
   * Supplies the MdbListTrackingProvider, passed as the tracking argument after the library
   * service.
   */
  private final Provider<MdbListTrackingProvider> trackingProvider;

  private MdbListTrackingLibraryProvider_Factory(Provider<MdbListLibraryService> serviceProvider,
      Provider<MdbListTrackingProvider> trackingProvider) {
    this.serviceProvider = serviceProvider;
    this.trackingProvider = trackingProvider;
  }

  @Override
  public MdbListTrackingLibraryProvider get() {
    // The library service is fetched before the tracking provider. A new object is returned on
    // every call.
    return newInstance(serviceProvider.get(), trackingProvider.get());
  }

  public static MdbListTrackingLibraryProvider_Factory create(
      Provider<MdbListLibraryService> serviceProvider,
      Provider<MdbListTrackingProvider> trackingProvider) {
    return new MdbListTrackingLibraryProvider_Factory(serviceProvider, trackingProvider);
  }

  public static MdbListTrackingLibraryProvider newInstance(MdbListLibraryService service,
      MdbListTrackingProvider tracking) {
    return new MdbListTrackingLibraryProvider(service, tracking);
  }
}
