/*
 * Builds MdbListTrackingProvider from an auth store, a profile manager and an
 * MdbListTrackingScrobbler. The scrobbler comes from MdbListTrackingScrobbler_Factory, and the
 * resulting provider is a dependency of MdbListTrackingLibraryProvider_Factory. This places the
 * factory in the middle of that chain.
 */
package com.sysalin.tv.data.mdblist;

import com.sysalin.tv.core.profile.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListTrackingProvider_Factory implements Factory<MdbListTrackingProvider> {
  private final Provider<MdbListAuthStore> authProvider;

  private final Provider<ProfileManager> profilesProvider;

  /**
   * Supplies the scrobbler, whose own construction needs the auth store, sync repository, scrobble
   * service and episode mappings.
   */
  private final Provider<MdbListTrackingScrobbler> scrobblerProvider;

  private MdbListTrackingProvider_Factory(Provider<MdbListAuthStore> authProvider,
      Provider<ProfileManager> profilesProvider,
      Provider<MdbListTrackingScrobbler> scrobblerProvider) {
    this.authProvider = authProvider;
    this.profilesProvider = profilesProvider;
    this.scrobblerProvider = scrobblerProvider;
  }

  @Override
  public MdbListTrackingProvider get() {
    // Fetches auth, then profiles, then the scrobbler. A scrobbler that fails to build stops this
    // object from being created.
    return newInstance(authProvider.get(), profilesProvider.get(), scrobblerProvider.get());
  }

  public static MdbListTrackingProvider_Factory create(Provider<MdbListAuthStore> authProvider,
      Provider<ProfileManager> profilesProvider,
      Provider<MdbListTrackingScrobbler> scrobblerProvider) {
    return new MdbListTrackingProvider_Factory(authProvider, profilesProvider, scrobblerProvider);
  }

  public static MdbListTrackingProvider newInstance(MdbListAuthStore auth, ProfileManager profiles,
      MdbListTrackingScrobbler scrobbler) {
    return new MdbListTrackingProvider(auth, profiles, scrobbler);
  }
}
