/*
 * Turns 31 dependency providers into MetaDetailsViewModel objects. create() is the public way in:
 * it hands the providers to the private constructor, which stores each one in its own final field.
 * get() then asks every provider for a value and forwards the results to newInstance().
 * newInstance() is the one place that calls the view model's constructor, and it can also be
 * called directly with ready-made instances, bypassing the providers. No field is written after
 * construction, so one factory can serve any number of get() calls, and each call produces a
 * separate view model.
 */
package com.sysalin.tv.ui.screens.detail;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver;
import com.sysalin.tv.core.tmdb.TmdbMetadataService;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry;
import com.sysalin.tv.data.local.EpisodeShuffleStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.LibraryPreferences;
import com.sysalin.tv.data.local.MDBListSettingsDataStore;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;
import com.sysalin.tv.data.local.TraktAuthDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;
import com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository;
import com.sysalin.tv.data.repository.MDBListRepository;
import com.sysalin.tv.data.repository.TraktCommentsService;
import com.sysalin.tv.data.repository.TraktRelatedService;
import com.sysalin.tv.data.simkl.SimklAuthRepository;
import com.sysalin.tv.data.simkl.SimklRelatedService;
import com.sysalin.tv.data.trailer.TrailerService;
import com.sysalin.tv.domain.model.EpisodeShuffle;
import com.sysalin.tv.domain.repository.LibraryRepository;
import com.sysalin.tv.domain.repository.MetaRepository;
import com.sysalin.tv.domain.repository.WatchProgressRepository;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds MetaDetailsViewModel from 31 dependencies. It keeps providers rather than instances, so
 * nothing is resolved or created until get() is called.
 */
public final class MetaDetailsViewModel_Factory implements Factory<MetaDetailsViewModel> {
  /**
   * Each of the 31 final fields below pairs with the constructor parameter of the same name and is
   * set once there. None is read anywhere but get(), which calls every one of them on each
   * invocation.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<TmdbMetadataService> tmdbMetadataServiceProvider;

  private final Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider;

  private final Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider;

  private final Provider<MDBListRepository> mdbListRepositoryProvider;

  private final Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

  private final Provider<TrailerService> trailerServiceProvider;

  private final Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

  private final Provider<TraktAuthDataStore> traktAuthDataStoreProvider;

  private final Provider<TraktCommentsService> traktCommentsServiceProvider;

  private final Provider<TraktRelatedService> traktRelatedServiceProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<SimklRelatedService> simklRelatedServiceProvider;

  private final Provider<SimklAuthRepository> simklAuthRepositoryProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<EpisodeShuffleStore> episodeShuffleStoreProvider;

  /**
   * EpisodeShuffle comes from the domain model package rather than being a store, service or
   * repository, yet it reaches the view model the same way as the rest, through a provider
   * resolved in get().
   */
  private final Provider<EpisodeShuffle> episodeShuffleProvider;

  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * MetaDetailsSessionState has its own factory in this package, and that factory's get() and
   * newInstance() build a new object on every call. If the view models built here share one
   * session state, that sharing comes from how this provider is bound, not from that factory.
   */
  private final Provider<MetaDetailsSessionState> metaDetailsSessionStateProvider;

  private final Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider;

  /**
   * Unlike its neighbours, this field is named after a role rather than its type
   * PosterOptionsController, and newInstance() calls the matching parameter posterOptions.
   * Renaming or searching by a pattern taken from the type name would miss both.
   */
  private final Provider<PosterOptionsController> posterOptionsProvider;

  private final Provider<LibraryPreferences> libraryPreferencesProvider;

  private final Provider<TrackingLibraryProviderRegistry> trackingLibraryProviderRegistryProvider;

  /**
   * Supplies the androidx SavedStateHandle, a key-value store of a ViewModel's saved state. It
   * comes last here, in get() and in newInstance(), matching the final constructor parameter.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so create() is the only way to build one from outside. No argument is checked: a null
   * provider is stored as is and only fails, with a NullPointerException, when get() first calls
   * it.
   */
  private MetaDetailsViewModel_Factory(Provider<Context> contextProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider,
      Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<TrailerService> trailerServiceProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<TraktCommentsService> traktCommentsServiceProvider,
      Provider<TraktRelatedService> traktRelatedServiceProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<SimklRelatedService> simklRelatedServiceProvider,
      Provider<SimklAuthRepository> simklAuthRepositoryProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<EpisodeShuffleStore> episodeShuffleStoreProvider,
      Provider<EpisodeShuffle> episodeShuffleProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<MetaDetailsSessionState> metaDetailsSessionStateProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<PosterOptionsController> posterOptionsProvider,
      Provider<LibraryPreferences> libraryPreferencesProvider,
      Provider<TrackingLibraryProviderRegistry> trackingLibraryProviderRegistryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // The order of these assignments does not affect behaviour. What matters is that each final
    // field is assigned exactly once, which the compiler enforces, so a new field without an
    // assignment here will not compile.
    this.contextProvider = contextProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.tmdbSettingsDataStoreProvider = tmdbSettingsDataStoreProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.tmdbMetadataServiceProvider = tmdbMetadataServiceProvider;
    this.tmdbCollectionSourceResolverProvider = tmdbCollectionSourceResolverProvider;
    this.imdbEpisodeRatingsRepositoryProvider = imdbEpisodeRatingsRepositoryProvider;
    this.mdbListRepositoryProvider = mdbListRepositoryProvider;
    this.mdbListSettingsDataStoreProvider = mdbListSettingsDataStoreProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.watchedItemsPreferencesProvider = watchedItemsPreferencesProvider;
    this.trailerServiceProvider = trailerServiceProvider;
    this.trailerSettingsDataStoreProvider = trailerSettingsDataStoreProvider;
    this.traktAuthDataStoreProvider = traktAuthDataStoreProvider;
    this.traktCommentsServiceProvider = traktCommentsServiceProvider;
    this.traktRelatedServiceProvider = traktRelatedServiceProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.simklRelatedServiceProvider = simklRelatedServiceProvider;
    this.simklAuthRepositoryProvider = simklAuthRepositoryProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.episodeShuffleStoreProvider = episodeShuffleStoreProvider;
    this.episodeShuffleProvider = episodeShuffleProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.metaDetailsSessionStateProvider = metaDetailsSessionStateProvider;
    this.watchedSeriesStateHolderProvider = watchedSeriesStateHolderProvider;
    this.posterOptionsProvider = posterOptionsProvider;
    this.libraryPreferencesProvider = libraryPreferencesProvider;
    this.trackingLibraryProviderRegistryProvider = trackingLibraryProviderRegistryProvider;
    // After this last assignment the factory is complete and never changes again, because no
    // method in the class writes to a field.
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Java evaluates the 31 arguments left to right, so the providers are called in field order. If
   * one throws, the exception leaves get() unchanged and no view model is made, while the
   * providers earlier in the list have already been called. Two calls to get() therefore mean 62
   * provider calls and two distinct view models.
   */
  @Override
  public MetaDetailsViewModel get() {
    // Each call resolves all 31 providers again and builds a new view model. Whether a dependency
    // is shared between calls depends on that provider's binding, not on this factory. The
    // arguments follow newInstance's parameter order. All 31 types are distinct, so a misplaced
    // argument fails to compile rather than wiring the wrong object.
    return newInstance(contextProvider.get(), metaRepositoryProvider.get(), tmdbSettingsDataStoreProvider.get(), tmdbServiceProvider.get(), tmdbMetadataServiceProvider.get(), tmdbCollectionSourceResolverProvider.get(), imdbEpisodeRatingsRepositoryProvider.get(), mdbListRepositoryProvider.get(), mdbListSettingsDataStoreProvider.get(), libraryRepositoryProvider.get(), watchProgressRepositoryProvider.get(), watchedItemsPreferencesProvider.get(), trailerServiceProvider.get(), trailerSettingsDataStoreProvider.get(), traktAuthDataStoreProvider.get(), traktCommentsServiceProvider.get(), traktRelatedServiceProvider.get(), traktSettingsDataStoreProvider.get(), simklRelatedServiceProvider.get(), simklAuthRepositoryProvider.get(), layoutPreferenceDataStoreProvider.get(), episodeShuffleStoreProvider.get(), episodeShuffleProvider.get(), playerSettingsDataStoreProvider.get(), profileManagerProvider.get(), metaDetailsSessionStateProvider.get(), watchedSeriesStateHolderProvider.get(), posterOptionsProvider.get(), libraryPreferencesProvider.get(), trackingLibraryProviderRegistryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike MetaDetailsSessionState_Factory.create(), which
   * hands back one shared instance. This factory holds its providers as state, so factories built
   * from different provider sets have to stay separate objects.
   */
  public static MetaDetailsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider,
      Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<TrailerService> trailerServiceProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<TraktCommentsService> traktCommentsServiceProvider,
      Provider<TraktRelatedService> traktRelatedServiceProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<SimklRelatedService> simklRelatedServiceProvider,
      Provider<SimklAuthRepository> simklAuthRepositoryProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<EpisodeShuffleStore> episodeShuffleStoreProvider,
      Provider<EpisodeShuffle> episodeShuffleProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<MetaDetailsSessionState> metaDetailsSessionStateProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<PosterOptionsController> posterOptionsProvider,
      Provider<LibraryPreferences> libraryPreferencesProvider,
      Provider<TrackingLibraryProviderRegistry> trackingLibraryProviderRegistryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Passes the providers straight through in the same order, without wrapping, copying or
    // checking them. A null therefore surfaces only later, in get().
    return new MetaDetailsViewModel_Factory(contextProvider, metaRepositoryProvider, tmdbSettingsDataStoreProvider, tmdbServiceProvider, tmdbMetadataServiceProvider, tmdbCollectionSourceResolverProvider, imdbEpisodeRatingsRepositoryProvider, mdbListRepositoryProvider, mdbListSettingsDataStoreProvider, libraryRepositoryProvider, watchProgressRepositoryProvider, watchedItemsPreferencesProvider, trailerServiceProvider, trailerSettingsDataStoreProvider, traktAuthDataStoreProvider, traktCommentsServiceProvider, traktRelatedServiceProvider, traktSettingsDataStoreProvider, simklRelatedServiceProvider, simklAuthRepositoryProvider, layoutPreferenceDataStoreProvider, episodeShuffleStoreProvider, episodeShuffleProvider, playerSettingsDataStoreProvider, profileManagerProvider, metaDetailsSessionStateProvider, watchedSeriesStateHolderProvider, posterOptionsProvider, libraryPreferencesProvider, trackingLibraryProviderRegistryProvider, savedStateHandleProvider);
  }

  /**
   * Takes already-resolved instances instead of providers, so it does no lookup of its own and
   * just forwards its arguments. get() goes through here too, which keeps both paths building the
   * view model the same way.
   */
  public static MetaDetailsViewModel newInstance(Context context, MetaRepository metaRepository,
      TmdbSettingsDataStore tmdbSettingsDataStore, TmdbService tmdbService,
      TmdbMetadataService tmdbMetadataService, TmdbCollectionSourceResolver tmdbCollectionSourceResolver,
      ImdbEpisodeRatingsRepository imdbEpisodeRatingsRepository,
      MDBListRepository mdbListRepository, MDBListSettingsDataStore mdbListSettingsDataStore,
      LibraryRepository libraryRepository, WatchProgressRepository watchProgressRepository,
      WatchedItemsPreferences watchedItemsPreferences, TrailerService trailerService,
      TrailerSettingsDataStore trailerSettingsDataStore, TraktAuthDataStore traktAuthDataStore,
      TraktCommentsService traktCommentsService, TraktRelatedService traktRelatedService,
      TraktSettingsDataStore traktSettingsDataStore, SimklRelatedService simklRelatedService,
      SimklAuthRepository simklAuthRepository, LayoutPreferenceDataStore layoutPreferenceDataStore,
      EpisodeShuffleStore episodeShuffleStore, EpisodeShuffle episodeShuffle,
      PlayerSettingsDataStore playerSettingsDataStore, ProfileManager profileManager,
      MetaDetailsSessionState metaDetailsSessionState, WatchedSeriesStateHolder watchedSeriesStateHolder,
      PosterOptionsController posterOptions, LibraryPreferences libraryPreferences,
      TrackingLibraryProviderRegistry trackingLibraryProviderRegistry, SavedStateHandle savedStateHandle) {
    // The argument list must match MetaDetailsViewModel's constructor in count, type and order.
    // Adding, removing or reordering a dependency there means changing several places together:
    // this call, the parameter lists of newInstance() and create(), the private constructor and
    // its assignments, the field list, and the call inside get(). Otherwise the class fails to
    // compile.
    return new MetaDetailsViewModel(context, metaRepository, tmdbSettingsDataStore, tmdbService, tmdbMetadataService, tmdbCollectionSourceResolver, imdbEpisodeRatingsRepository, mdbListRepository, mdbListSettingsDataStore, libraryRepository, watchProgressRepository, watchedItemsPreferences, trailerService, trailerSettingsDataStore, traktAuthDataStore, traktCommentsService, traktRelatedService, traktSettingsDataStore, simklRelatedService, simklAuthRepository, layoutPreferenceDataStore, episodeShuffleStore, episodeShuffle, playerSettingsDataStore, profileManager, metaDetailsSessionState, watchedSeriesStateHolder, posterOptions, libraryPreferences, trackingLibraryProviderRegistry, savedStateHandle);
  }
}
