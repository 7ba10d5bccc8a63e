/*
 * Assembles MdbListTrackingProgressProvider, the widest set of dependencies in this package: sync
 * repository, scrobble service, episode mapping service, auth store, profile manager and layout
 * preference store. Two of these come from other factories shown here,
 * MdbListScrobbleService_Factory and MdbListEpisodeMappingService_Factory. create() keeps all six
 * providers, and get() resolves them in one pass before delegating to newInstance().
 */
package com.sysalin.tv.data.mdblist;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListTrackingProgressProvider_Factory implements Factory<MdbListTrackingProgressProvider> {
  /**
   * The first of six providers. Their field order matches the constructor parameter order, which
   * get() depends on.
   */
  private final Provider<MdbListSyncRepository> syncProvider;

  private final Provider<MdbListScrobbleService> scrobblesProvider;

  private final Provider<MdbListEpisodeMappingService> episodeMappingsProvider;

  private final Provider<MdbListAuthStore> authProvider;

  private final Provider<ProfileManager> profilesProvider;

  /**
   * The one dependency from the local data package, supplying LayoutPreferenceDataStore as the
   * last constructor argument.
   */
  private final Provider<LayoutPreferenceDataStore> layoutProvider;

  private MdbListTrackingProgressProvider_Factory(Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListScrobbleService> scrobblesProvider,
      Provider<MdbListEpisodeMappingService> episodeMappingsProvider,
      Provider<MdbListAuthStore> authProvider, Provider<ProfileManager> profilesProvider,
      Provider<LayoutPreferenceDataStore> layoutProvider) {
    this.syncProvider = syncProvider;
    this.scrobblesProvider = scrobblesProvider;
    this.episodeMappingsProvider = episodeMappingsProvider;
    this.authProvider = authProvider;
    this.profilesProvider = profilesProvider;
    this.layoutProvider = layoutProvider;
  }

  @Override
  public MdbListTrackingProgressProvider get() {
    // Six providers are called left to right, so a throw from, say, the auth store leaves the
    // profile manager and layout providers unqueried and no object built. Each successful call
    // returns a new progress provider.
    return newInstance(syncProvider.get(), scrobblesProvider.get(), episodeMappingsProvider.get(), authProvider.get(), profilesProvider.get(), layoutProvider.get());
  }

  /**
   * Parameters must be supplied in the same order as the constructor expects. Since several types
   * are distinct, a swapped pair fails to compile rather than misbinding.
   */
  public static MdbListTrackingProgressProvider_Factory create(
      Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListScrobbleService> scrobblesProvider,
      Provider<MdbListEpisodeMappingService> episodeMappingsProvider,
      Provider<MdbListAuthStore> authProvider, Provider<ProfileManager> profilesProvider,
      Provider<LayoutPreferenceDataStore> layoutProvider) {
    return new MdbListTrackingProgressProvider_Factory(syncProvider, scrobblesProvider, episodeMappingsProvider, authProvider, profilesProvider, layoutProvider);
  }

  /**
   * Static constructor wrapper for callers that already hold all six dependencies, with no
   * provider lookups involved.
   */
  public static MdbListTrackingProgressProvider newInstance(MdbListSyncRepository sync,
      MdbListScrobbleService scrobbles, MdbListEpisodeMappingService episodeMappings,
      MdbListAuthStore auth, ProfileManager profiles, LayoutPreferenceDataStore layout) {
    return new MdbListTrackingProgressProvider(sync, scrobbles, episodeMappings, auth, profiles, layout);
  }
}
