/*
 * Produces LibraryRepositoryImpl objects, which pull together nine dependencies: an application
 * Context, library and Trakt settings stores, a library sync service, an AuthManager, a
 * MetaRepository, a tracking-provider registry, a ProfileManager and an AddonEventDispatcher.
 * create() is the sole way to get a factory, and it stores the nine providers without resolving
 * them. get() resolves all nine in field order and forwards them to newInstance, which calls the
 * LibraryRepositoryImpl constructor in the same order.
 */
package com.sysalin.tv.data.repository;

import android.content.Context;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.LibrarySyncService;
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry;
import com.sysalin.tv.data.local.LibraryPreferences;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.domain.repository.MetaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LibraryRepositoryImpl_Factory implements Factory<LibraryRepositoryImpl> {
  /**
   * Named for an application Context, but the type accepts any Context the provider returns.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<LibraryPreferences> libraryPreferencesProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<LibrarySyncService> librarySyncServiceProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<TrackingLibraryProviderRegistry> trackingProvidersProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * When supplied by AddonEventDispatcher_Factory, resolving this provider in turn resolves an
   * AddonApi and an AddonRepository.
   */
  private final Provider<AddonEventDispatcher> addonEventDispatcherProvider;

  /**
   * Private; each of the nine providers is kept as given with no null checks, so a missing binding
   * surfaces only when get() dereferences it.
   */
  private LibraryRepositoryImpl_Factory(Provider<Context> appContextProvider,
      Provider<LibraryPreferences> libraryPreferencesProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<LibrarySyncService> librarySyncServiceProvider,
      Provider<AuthManager> authManagerProvider, Provider<MetaRepository> metaRepositoryProvider,
      Provider<TrackingLibraryProviderRegistry> trackingProvidersProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider) {
    this.appContextProvider = appContextProvider;
    this.libraryPreferencesProvider = libraryPreferencesProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.librarySyncServiceProvider = librarySyncServiceProvider;
    this.authManagerProvider = authManagerProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.trackingProvidersProvider = trackingProvidersProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.addonEventDispatcherProvider = addonEventDispatcherProvider;
  }

  @Override
  public LibraryRepositoryImpl get() {
    // Every call resolves all nine providers and constructs a new LibraryRepositoryImpl; nothing
    // is kept between calls.
    return newInstance(appContextProvider.get(), libraryPreferencesProvider.get(), traktSettingsDataStoreProvider.get(), librarySyncServiceProvider.get(), authManagerProvider.get(), metaRepositoryProvider.get(), trackingProvidersProvider.get(), profileManagerProvider.get(), addonEventDispatcherProvider.get());
  }

  /**
   * Parameter order here must stay aligned with the private constructor, since arguments are
   * passed through by position.
   */
  public static LibraryRepositoryImpl_Factory create(Provider<Context> appContextProvider,
      Provider<LibraryPreferences> libraryPreferencesProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<LibrarySyncService> librarySyncServiceProvider,
      Provider<AuthManager> authManagerProvider, Provider<MetaRepository> metaRepositoryProvider,
      Provider<TrackingLibraryProviderRegistry> trackingProvidersProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider) {
    return new LibraryRepositoryImpl_Factory(appContextProvider, libraryPreferencesProvider, traktSettingsDataStoreProvider, librarySyncServiceProvider, authManagerProvider, metaRepositoryProvider, trackingProvidersProvider, profileManagerProvider, addonEventDispatcherProvider);
  }

  /**
   * Direct construction path for code already holding the nine dependencies; the MetaRepository
   * passed here is the same type that ServerMatcher and AddonEpisodeListService are built with.
   */
  public static LibraryRepositoryImpl newInstance(Context appContext,
      LibraryPreferences libraryPreferences, TraktSettingsDataStore traktSettingsDataStore,
      LibrarySyncService librarySyncService, AuthManager authManager, MetaRepository metaRepository,
      TrackingLibraryProviderRegistry trackingProviders, ProfileManager profileManager,
      AddonEventDispatcher addonEventDispatcher) {
    return new LibraryRepositoryImpl(appContext, libraryPreferences, traktSettingsDataStore, librarySyncService, authManager, metaRepository, trackingProviders, profileManager, addonEventDispatcher);
  }
}
