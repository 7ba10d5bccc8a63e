/*
 * Builds TrackingSettingsViewModel objects for Dagger. create() wraps seven providers without
 * calling any of them. Each get() call then pulls one value from every provider and hands them to
 * newInstance(), which runs the view model's constructor. Because nothing is resolved until get(),
 * the factory can exist before its dependencies can be built.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.tracking.TrackingSourceController;
import com.sysalin.tv.data.local.TraktAuthDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.simkl.SimklAuthRepository;
import com.sysalin.tv.data.simkl.SimklSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * A Dagger Factory whose get() returns a new view model on every call. Its seven provider fields
 * are set once in the constructor and never reassigned.
 */
public final class TrackingSettingsViewModel_Factory implements Factory<TrackingSettingsViewModel> {
  /**
   * The fields follow the view model's constructor parameter order, which lets get() pass them
   * straight through by position.
   */
  private final Provider<TrackingSourceController> sourceControllerProvider;

  private final Provider<TraktSettingsDataStore> settingsDataStoreProvider;

  private final Provider<SimklSyncRepository> simklSyncRepositoryProvider;

  private final Provider<TraktAuthDataStore> traktAuthDataStoreProvider;

  private final Provider<SimklAuthRepository> simklAuthRepositoryProvider;

  private final Provider<MdbListAuthStore> mdbListAuthProvider;

  private final Provider<ProfileManager> profilesProvider;

  /**
   * Private, so create() is the only way to obtain a factory. It stores the providers as given,
   * without null checks and without invoking them.
   */
  private TrackingSettingsViewModel_Factory(
      Provider<TrackingSourceController> sourceControllerProvider,
      Provider<TraktSettingsDataStore> settingsDataStoreProvider,
      Provider<SimklSyncRepository> simklSyncRepositoryProvider,
      Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<SimklAuthRepository> simklAuthRepositoryProvider,
      Provider<MdbListAuthStore> mdbListAuthProvider, Provider<ProfileManager> profilesProvider) {
    this.sourceControllerProvider = sourceControllerProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.simklSyncRepositoryProvider = simklSyncRepositoryProvider;
    this.traktAuthDataStoreProvider = traktAuthDataStoreProvider;
    this.simklAuthRepositoryProvider = simklAuthRepositoryProvider;
    this.mdbListAuthProvider = mdbListAuthProvider;
    this.profilesProvider = profilesProvider;
  }

  @Override
  public TrackingSettingsViewModel get() {
    // Java evaluates the arguments left to right, so providers run in constructor order. If one
    // throws, the later ones are not called and no view model is built. Whether a provider hands
    // back a shared or a new object depends on how that type is bound, not on this factory.
    return newInstance(sourceControllerProvider.get(), settingsDataStoreProvider.get(), simklSyncRepositoryProvider.get(), traktAuthDataStoreProvider.get(), simklAuthRepositoryProvider.get(), mdbListAuthProvider.get(), profilesProvider.get());
  }

  /**
   * All seven parameter types differ, so passing two providers in swapped positions fails
   * compilation rather than mixing up dependencies.
   */
  public static TrackingSettingsViewModel_Factory create(
      Provider<TrackingSourceController> sourceControllerProvider,
      Provider<TraktSettingsDataStore> settingsDataStoreProvider,
      Provider<SimklSyncRepository> simklSyncRepositoryProvider,
      Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<SimklAuthRepository> simklAuthRepositoryProvider,
      Provider<MdbListAuthStore> mdbListAuthProvider, Provider<ProfileManager> profilesProvider) {
    return new TrackingSettingsViewModel_Factory(sourceControllerProvider, settingsDataStoreProvider, simklSyncRepositoryProvider, traktAuthDataStoreProvider, simklAuthRepositoryProvider, mdbListAuthProvider, profilesProvider);
  }

  /**
   * Calls the constructor directly with already-resolved dependencies and does no injection, so
   * callers that hold all seven objects can skip the providers.
   */
  public static TrackingSettingsViewModel newInstance(
      TrackingSourceController sourceController, TraktSettingsDataStore settingsDataStore,
      SimklSyncRepository simklSyncRepository, TraktAuthDataStore traktAuthDataStore,
      SimklAuthRepository simklAuthRepository, MdbListAuthStore mdbListAuth,
      ProfileManager profiles) {
    return new TrackingSettingsViewModel(sourceController, settingsDataStore, simklSyncRepository, traktAuthDataStore, simklAuthRepository, mdbListAuth, profiles);
  }
}
