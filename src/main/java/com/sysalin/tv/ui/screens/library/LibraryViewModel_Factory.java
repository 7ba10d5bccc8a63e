/*
 * Builds LibraryViewModel for the graph from 16 providers that the factory holds unchanged and
 * resolves only when get() runs. create() makes the factory through the private constructor. get()
 * calls each provider once in declared order and hands the results to newInstance, which calls the
 * LibraryViewModel constructor. Context comes last here, following LibraryViewModel's own
 * constructor, whereas HomeViewModel_Factory takes it first, so the argument order cannot be
 * copied between the two.
 */
package com.sysalin.tv.ui.screens.library;

import android.content.Context;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore;
import com.sysalin.tv.core.cloud.CloudLibraryRepository;
import com.sysalin.tv.core.player.ExternalPlaybackTracker;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry;
import com.sysalin.tv.data.local.DebridSettingsDataStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.LibraryPreferences;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;
import com.sysalin.tv.domain.repository.LibraryRepository;
import com.sysalin.tv.domain.repository.MetaRepository;
import com.sysalin.tv.domain.repository.WatchProgressRepository;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Keeps no view model itself, so each get() builds a new LibraryViewModel. Any state shared
 * between instances has to come from the injected dependencies, not from this factory.
 */
public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  /**
   * Each provider field is final and only stored. No dependency is created or looked up until
   * get() runs.
   */
  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider;

  private final Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider;

  private final Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider;

  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<LibraryPreferences> libraryPreferencesProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<TrackingLibraryProviderRegistry> trackingProviderRegistryProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Typed PosterOptionsController. Its value is passed as the posterOptions argument, second to
   * last, just before the Context.
   */
  private final Provider<PosterOptionsController> posterOptionsProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so only create() makes instances. Providers are not checked for null; a null one
   * surfaces as a NullPointerException the first time get() calls it, not here.
   */
  private LibraryViewModel_Factory(Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider,
      Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<LibraryPreferences> libraryPreferencesProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<TrackingLibraryProviderRegistry> trackingProviderRegistryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<PosterOptionsController> posterOptionsProvider, Provider<Context> contextProvider) {
    // Java requires every final field to be assigned exactly once, so a new dependency needs a
    // field, a parameter here and in create(), and an assignment. The get() call and the
    // newInstance parameter must be added in the same position.
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.cloudLibraryRepositoryProvider = cloudLibraryRepositoryProvider;
    this.cloudPlaybackSessionStoreProvider = cloudPlaybackSessionStoreProvider;
    this.externalPlaybackTrackerProvider = externalPlaybackTrackerProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.debridSettingsDataStoreProvider = debridSettingsDataStoreProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.libraryPreferencesProvider = libraryPreferencesProvider;
    this.authManagerProvider = authManagerProvider;
    this.trackingProviderRegistryProvider = trackingProviderRegistryProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.watchedSeriesStateHolderProvider = watchedSeriesStateHolderProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.posterOptionsProvider = posterOptionsProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Resolves all 16 providers on every call, left to right: libraryRepositoryProvider first and
   * contextProvider last. If one throws, the remaining providers are not called and no
   * LibraryViewModel is built. Nothing is kept for the next attempt.
   */
  @Override
  public LibraryViewModel get() {
    // Delegates to newInstance so the mapping from resolved values to constructor slots lives in
    // one method.
    return newInstance(libraryRepositoryProvider.get(), cloudLibraryRepositoryProvider.get(), cloudPlaybackSessionStoreProvider.get(), externalPlaybackTrackerProvider.get(), playerSettingsDataStoreProvider.get(), metaRepositoryProvider.get(), debridSettingsDataStoreProvider.get(), layoutPreferenceDataStoreProvider.get(), libraryPreferencesProvider.get(), authManagerProvider.get(), trackingProviderRegistryProvider.get(), watchProgressRepositoryProvider.get(), watchedSeriesStateHolderProvider.get(), profileManagerProvider.get(), posterOptionsProvider.get(), contextProvider.get());
  }

  /**
   * Returns a new factory on every call. Each factory keeps the providers it was given, so two
   * factories built from different providers stay independent.
   */
  public static LibraryViewModel_Factory create(
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider,
      Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<LibraryPreferences> libraryPreferencesProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<TrackingLibraryProviderRegistry> trackingProviderRegistryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<PosterOptionsController> posterOptionsProvider, Provider<Context> contextProvider) {
    return new LibraryViewModel_Factory(libraryRepositoryProvider, cloudLibraryRepositoryProvider, cloudPlaybackSessionStoreProvider, externalPlaybackTrackerProvider, playerSettingsDataStoreProvider, metaRepositoryProvider, debridSettingsDataStoreProvider, layoutPreferenceDataStoreProvider, libraryPreferencesProvider, authManagerProvider, trackingProviderRegistryProvider, watchProgressRepositoryProvider, watchedSeriesStateHolderProvider, profileManagerProvider, posterOptionsProvider, contextProvider);
  }

  /**
   * Takes already-resolved dependencies and always constructs a new LibraryViewModel. It holds no
   * reference to them afterwards, so their lifetime is up to the caller.
   */
  public static LibraryViewModel newInstance(LibraryRepository libraryRepository,
      CloudLibraryRepository cloudLibraryRepository,
      CloudLibraryPlaybackSessionStore cloudPlaybackSessionStore,
      ExternalPlaybackTracker externalPlaybackTracker,
      PlayerSettingsDataStore playerSettingsDataStore, MetaRepository metaRepository,
      DebridSettingsDataStore debridSettingsDataStore,
      LayoutPreferenceDataStore layoutPreferenceDataStore, LibraryPreferences libraryPreferences,
      AuthManager authManager, TrackingLibraryProviderRegistry trackingProviderRegistry,
      WatchProgressRepository watchProgressRepository,
      WatchedSeriesStateHolder watchedSeriesStateHolder, ProfileManager profileManager,
      PosterOptionsController posterOptions, Context context) {
    // Arguments are positional and must follow LibraryViewModel's constructor exactly, from
    // libraryRepository first to context sixteenth.
    return new LibraryViewModel(libraryRepository, cloudLibraryRepository, cloudPlaybackSessionStore, externalPlaybackTracker, playerSettingsDataStore, metaRepository, debridSettingsDataStore, layoutPreferenceDataStore, libraryPreferences, authManager, trackingProviderRegistry, watchProgressRepository, watchedSeriesStateHolder, profileManager, posterOptions, context);
  }
}
