package com.sysalin.tv;

import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel;
import com.sysalin.tv.ui.screens.account.AccountViewModel;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel;
import com.sysalin.tv.ui.screens.home.HomeViewModel;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel;
import com.sysalin.tv.ui.screens.library.LibraryViewModel;
import com.sysalin.tv.ui.screens.party.PartyViewModel;
import com.sysalin.tv.ui.screens.player.PlayerViewModel;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel;
import com.sysalin.tv.ui.screens.search.SearchViewModel;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TraktViewModel;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel;
import com.sysalin.tv.updater.UpdateViewModel;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

/**
 * Holds the component implementations for the application's singleton scope. Only nested types
 * live here; the class itself is never instantiated in this file.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {

  /**
   * View-model scope. Singleton-scoped arguments are read through singletonCImpl, while
   * savedStateHandle and posterOptionsController() come from this instance, so two view models
   * built from the same ViewModelCImpl share one SavedStateHandle.
   */
  private static final class ViewModelCImpl extends SysalinApplication_HiltComponents.ViewModelC {

    /**
     * Self-reference so nested providers can name this scope the same way they name
     * singletonCImpl, through a field rather than an outer-instance reference.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Every singleton-scoped constructor argument built in this scope is reached through this
     * reference. It must be non-null before any provider's get() runs, or every case except 28 and
     * 43 fails with a NullPointerException.
     */
    private final SingletonCImpl singletonCImpl;

    /**
     * A single provider type serves every view model. Each instance is bound to one id, and get()
     * switches on it rather than having one provider class per view model. Every call runs a
     * constructor, so repeated get() calls on one instance return distinct view models. Keeping
     * only one per owner has to happen outside this class.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Used for every argument that lives beyond a single view model: data stores, repositories,
       * services and the application Context.
       */
      private final SingletonCImpl singletonCImpl;

      /**
       * Used only for scope-local arguments: savedStateHandle and posterOptionsController().
       */
      private final ViewModelCImpl viewModelCImpl;

      /**
       * Selects which view model get() builds, from 0 to 43. The ids here follow the view models'
       * simple class names in case-sensitive order, so MDBListSettingsViewModel (19) comes before
       * MdbListTrackerViewModel (20). An id only has meaning together with the number stored when
       * this provider is created. If one side is renumbered without the other, get() silently
       * builds the wrong view model or throws.
       */
      private final int id;

      /**
       * The cast to T is unchecked because of erasure. If the caller asks for a type that does not
       * match the id, nothing fails here. The ClassCastException surfaces later, where the caller
       * uses the result.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Arguments are positional and must match each constructor's parameter order exactly.
        // Where two parameters share a type, a swap would still compile, so the order has to be
        // checked against the constructor.
        switch (id) {
          case 0: // com.sysalin.tv.ui.screens.account.AccountViewModel
          // Receives syncRepositoryImplProvider, which is a separate provider from the
          // syncRepositoryProvider passed in case 20. The two are not interchangeable here.
          return (T) new AccountViewModel(singletonCImpl.authManagerProvider.get(), singletonCImpl.syncRepositoryImplProvider.get(), singletonCImpl.pluginSyncServiceProvider.get(), singletonCImpl.addonSyncServiceProvider.get(), singletonCImpl.watchProgressSyncServiceProvider.get(), singletonCImpl.librarySyncServiceProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.profileSettingsSyncServiceProvider.get(), singletonCImpl.providerCredentialSyncServiceProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.libraryPreferencesProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.authDiagnosticReportRepositoryProvider.get(), singletonCImpl.provideActiveServerConfigurationProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.sysalin.tv.ui.screens.addon.AddonManagerViewModel
          return (T) new AddonManagerViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.experienceModeDataStoreProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.collectionSyncServiceProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get(), singletonCImpl.startupSyncServiceProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.tmdbCollectionSourceResolverProvider.get(), singletonCImpl.traktPublicListSourceResolverProvider.get(), singletonCImpl.trackingAddonConsentControllerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel
          // appRestarterProvider is also passed in case 33. The same provider field feeds both
          // view models.
          return (T) new AdvancedSettingsViewModel(singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.deviceLocalPlayerPreferencesProvider.get(), singletonCImpl.sentrySettingsDataStoreProvider.get(), singletonCImpl.imagePerformancePreferencesProvider.get(), singletonCImpl.appRestarterProvider.get());

          case 3: // com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel
          return (T) new AmbientModeSettingsViewModel(singletonCImpl.ambientModeDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get());

          case 4: // com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel
          return (T) new AmbientModeViewModel(singletonCImpl.ambientModeDataStoreProvider.get(), singletonCImpl.ambientSlideLoaderProvider.get());

          case 5: // com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel
          return (T) new AnimeSkipSettingsViewModel(singletonCImpl.animeSkipSettingsDataStoreProvider.get(), singletonCImpl.provideAnimeSkipApiProvider.get());

          case 6: // com.sysalin.tv.ui.screens.cast.CastDetailViewModel
          // This argument list is identical, in type and order, to case 39. A constructor change
          // to either view model must be mirrored only in its own case.
          return (T) new CastDetailViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), viewModelCImpl.posterOptionsController(), viewModelCImpl.savedStateHandle);

          case 7: // com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel
          return (T) new CatalogOrderViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get(), singletonCImpl.serverCatalogProvider.get());

          case 8: // com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel
          // Context and savedStateHandle come first here, ahead of the singleton-scoped arguments,
          // unlike case 9, where Context is last.
          return (T) new CollectionEditorViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle, singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.tmdbCollectionSourceResolverProvider.get(), singletonCImpl.traktPublicListSourceResolverProvider.get(), singletonCImpl.collectionSyncServiceProvider.get());

          case 9: // com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel
          return (T) new CollectionManagementViewModel(singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.collectionSyncServiceProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel
          return (T) new DebridSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideTorboxApiProvider.get(), singletonCImpl.providePremiumizeApiProvider.get());

          case 11: // com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel
          return (T) new DebugSettingsViewModel(singletonCImpl.debugSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.themeDataStoreProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.libraryPreferencesProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel
          return (T) new ExperienceModeSelectionViewModel(singletonCImpl.experienceModeDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

          case 13: // com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel
          return (T) new ExperienceModeSettingsViewModel(singletonCImpl.experienceModeDataStoreProvider.get());

          case 14: // com.sysalin.tv.ui.screens.collection.FolderDetailViewModel
          // Uses the scope's savedStateHandle and a controller from posterOptionsController(). Its
          // values therefore belong to the owner this ViewModelCImpl was created for.
          return (T) new FolderDetailViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle, singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.catalogRepositoryImplProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.tmdbCollectionSourceResolverProvider.get(), singletonCImpl.traktPublicListSourceResolverProvider.get(), viewModelCImpl.posterOptionsController());

          case 15: // com.sysalin.tv.ui.screens.home.HomeViewModel
          // One of the widest constructors in this switch. Every listed provider's get() runs
          // before the constructor is entered, so a failure in any one of them prevents
          // HomeViewModel from being built at all.
          return (T) new HomeViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.startupSyncServiceProvider.get(), singletonCImpl.catalogRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.episodeShuffleStoreProvider.get(), singletonCImpl.episodeShuffleProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.authSessionNoticeDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.imdbEpisodeRatingsRepositoryProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.tvRecommendationManagerProvider.get(), singletonCImpl.serverCatalogProvider.get(), singletonCImpl.metaPreviewEnricherProvider.get());

          case 16: // com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel
          return (T) new LayoutSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.streamBadgeSettingsDataStoreProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get());

          case 17: // com.sysalin.tv.ui.screens.library.LibraryServersViewModel
          // Same repositoryProvider as cases 21 and 24; all three view models read the one
          // provider field.
          return (T) new LibraryServersViewModel(singletonCImpl.serverCatalogProvider.get(), singletonCImpl.repositoryProvider.get());

          case 18: // com.sysalin.tv.ui.screens.library.LibraryViewModel
          // posterOptionsController() comes second to last, just before Context. In case 31 it
          // comes before serverCatalogProvider instead, so the position is per constructor, not a
          // shared convention.
          return (T) new LibraryViewModel(singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.cloudLibraryRepositoryProvider.get(), singletonCImpl.cloudLibraryPlaybackSessionStoreProvider.get(), singletonCImpl.externalPlaybackTrackerProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.libraryPreferencesProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.trackingLibraryProviderRegistryProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.profileManagerProvider.get(), viewModelCImpl.posterOptionsController(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel
          return (T) new MDBListSettingsViewModel(singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.provideMDBListApiProvider.get(), singletonCImpl.authStoreProvider.get());

          case 20: // com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel
          // authProvider, syncRepositoryProvider and libraryProvider are distinct fields from
          // authManagerProvider, syncRepositoryImplProvider and libraryRepositoryImplProvider used
          // elsewhere. The names must match exactly.
          return (T) new MdbListTrackerViewModel(singletonCImpl.authProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.syncRepositoryProvider.get(), singletonCImpl.libraryProvider.get(), singletonCImpl.profileManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // com.sysalin.tv.ui.screens.settings.MediaServersViewModel
          return (T) new MediaServersViewModel(singletonCImpl.repositoryProvider.get());

          case 22: // com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel
          // Ends with posterOptionsController() and then savedStateHandle. The handle is the last
          // parameter, as in cases 6, 26, 35 and 39.
          return (T) new MetaDetailsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.imdbEpisodeRatingsRepositoryProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.traktCommentsServiceProvider.get(), singletonCImpl.traktRelatedServiceProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.simklRelatedServiceProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.episodeShuffleStoreProvider.get(), singletonCImpl.episodeShuffleProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.metaDetailsSessionStateProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), viewModelCImpl.posterOptionsController(), viewModelCImpl.savedStateHandle);

          case 23: // com.sysalin.tv.ui.screens.party.PartyViewModel
          return (T) new PartyViewModel(singletonCImpl.partyRepositoryProvider.get());

          case 24: // com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel
          return (T) new PlaybackAvailabilityViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.pluginDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.repositoryProvider.get(), singletonCImpl.serverStreamsProvider.get());

          case 25: // com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel
          // Torrent settings come before the torrent service here. Case 26 passes the service
          // first, then the settings, so copying argument runs between cases can swap them.
          return (T) new PlaybackSettingsViewModel(singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.deviceLocalPlayerPreferencesProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.provideTorrentSettingsProvider.get(), singletonCImpl.provideTorrentServiceProvider.get());

          case 26: // com.sysalin.tv.ui.screens.player.PlayerViewModel
          // The largest argument list in the switch. Ordering errors between arguments of the same
          // type compile cleanly, so changes here need to be checked against the PlayerViewModel
          // constructor parameter by parameter.
          return (T) new PlayerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.bindStreamRepositoryProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.bindSubtitleRepositoryProvider.get(), singletonCImpl.parentalGuideRepositoryProvider.get(), singletonCImpl.trackingScrobbleCoordinatorProvider.get(), singletonCImpl.addonEventDispatcherProvider.get(), singletonCImpl.traktEpisodeMappingServiceProvider.get(), singletonCImpl.skipIntroRepositoryProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.deviceLocalPlayerPreferencesProvider.get(), singletonCImpl.streamLinkCacheDataStoreProvider.get(), singletonCImpl.streamBadgeSettingsDataStoreProvider.get(), singletonCImpl.bingeGroupCacheDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.episodeShufflePlaybackProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.trackPreferenceDataStoreProvider.get(), singletonCImpl.audioDelayRouteDataStoreProvider.get(), singletonCImpl.provideTorrentServiceProvider.get(), singletonCImpl.provideTorrentSettingsProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.trailerPlayerPoolProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.traktRelatedServiceProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.simklRelatedServiceProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.directDebridResolverProvider.get(), singletonCImpl.youTubeStreamResolverProvider.get(), singletonCImpl.directDebridStreamPreparerProvider.get(), singletonCImpl.cloudLibraryRepositoryProvider.get(), singletonCImpl.cloudLibraryPlaybackProgressStoreProvider.get(), singletonCImpl.cloudLibraryPlaybackSessionStoreProvider.get(), singletonCImpl.streamBadgePresentationProvider.get(), singletonCImpl.playbackIssueReportRepositoryProvider.get(), singletonCImpl.externalPlaybackTrackerProvider.get(), singletonCImpl.subtitleFileCacheProvider.get(), singletonCImpl.tvRecommendationManagerProvider.get(), singletonCImpl.serverPlaybackProvider.get(), singletonCImpl.serverStreamsProvider.get(), singletonCImpl.partyRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), viewModelCImpl.savedStateHandle);

          case 27: // com.sysalin.tv.ui.screens.plugin.PluginViewModel
          return (T) new PluginViewModel(singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 28: // com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel
          // The only dependency is a controller from this scope; nothing is read from
          // singletonCImpl.
          return (T) new PosterOptionsViewModel(viewModelCImpl.posterOptionsController());

          case 29: // com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel
          return (T) new ProfileSelectionViewModel(singletonCImpl.profileManagerProvider.get(), singletonCImpl.profileSyncServiceProvider.get(), singletonCImpl.profileSettingsSyncServiceProvider.get(), singletonCImpl.avatarRepositoryProvider.get(), singletonCImpl.profileBackgroundRepositoryProvider.get(), singletonCImpl.memberAccessRepositoryProvider.get(), singletonCImpl.profileLockStateDataStoreProvider.get(), singletonCImpl.themeDataStoreProvider.get());

          case 30: // com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel
          return (T) new ProfileSettingsViewModel(singletonCImpl.profileManagerProvider.get(), singletonCImpl.profileSyncServiceProvider.get());

          case 31: // com.sysalin.tv.ui.screens.search.SearchViewModel
          return (T) new SearchViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.catalogRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.discoverSelectionDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.searchHistoryDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), viewModelCImpl.posterOptionsController(), singletonCImpl.serverCatalogProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // com.sysalin.tv.ui.screens.ServerCatalogViewModel
          // Needs savedStateHandle, so what it reads from the handle comes from the owner of this
          // view-model scope.
          return (T) new ServerCatalogViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.serverCatalogProvider.get());

          case 33: // com.sysalin.tv.ui.screens.account.ServerConnectionViewModel
          // Context sits fifth, between appRestarterProvider and
          // provideActiveServerConfigurationProvider, rather than at either end.
          return (T) new ServerConnectionViewModel(singletonCImpl.serverDiscoveryServiceProvider.get(), singletonCImpl.serverConfigurationStoreProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.appRestarterProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideActiveServerConfigurationProvider.get());

          case 34: // com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel
          return (T) new SimklSettingsViewModel(singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // com.sysalin.tv.ui.screens.stream.StreamScreenViewModel
          // Shares most stream, debrid, torrent, party and profile providers with case 26. In this
          // list, settings providers precede resolver providers, and the torrent service appears
          // only near the end.
          return (T) new StreamScreenViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindStreamRepositoryProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.streamLinkCacheDataStoreProvider.get(), singletonCImpl.streamBadgePresentationProvider.get(), singletonCImpl.streamBadgeSettingsDataStoreProvider.get(), singletonCImpl.bingeGroupCacheDataStoreProvider.get(), singletonCImpl.provideTorrentSettingsProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.trackingScrobbleCoordinatorProvider.get(), singletonCImpl.directDebridResolverProvider.get(), singletonCImpl.directDebridStreamPreparerProvider.get(), singletonCImpl.debridStreamPresentationProvider.get(), singletonCImpl.youTubeStreamResolverProvider.get(), singletonCImpl.externalPlaybackTrackerProvider.get(), singletonCImpl.bindSubtitleRepositoryProvider.get(), singletonCImpl.subtitleFileCacheProvider.get(), singletonCImpl.provideTorrentServiceProvider.get(), singletonCImpl.serverStreamsProvider.get(), singletonCImpl.serverPlaybackProvider.get(), singletonCImpl.partyRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), viewModelCImpl.savedStateHandle);

          case 36: // com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel
          return (T) new SubtitleFontsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.playerSettingsDataStoreProvider.get());

          case 37: // com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel
          // Context is first, followed by four repositories; no profile or settings store is
          // involved.
          return (T) new SupportersContributorsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.supportersRepositoryProvider.get(), singletonCImpl.sponsorsRepositoryProvider.get(), singletonCImpl.gitHubContributorsRepositoryProvider.get(), singletonCImpl.membershipOverviewRepositoryProvider.get());

          case 38: // com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel
          return (T) new ThemeSettingsViewModel(singletonCImpl.themeDataStoreProvider.get(), singletonCImpl.memberAccessRepositoryProvider.get(), singletonCImpl.appIconManagerProvider.get());

          case 39: // com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel
          return (T) new TmdbEntityBrowseViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), viewModelCImpl.posterOptionsController(), viewModelCImpl.savedStateHandle);

          case 40: // com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel
          return (T) new TmdbSettingsViewModel(singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get());

          case 41: // com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel
          return (T) new TrackingSettingsViewModel(singletonCImpl.trackingSourceControllerProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 42: // com.sysalin.tv.ui.screens.settings.TraktViewModel
          return (T) new TraktViewModel(singletonCImpl.traktAuthServiceProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.traktProgressServiceProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 43: // com.sysalin.tv.updater.UpdateViewModel
          // Built with no arguments. Any dependency later added to the UpdateViewModel constructor
          // must also be supplied here.
          return (T) new UpdateViewModel();

          // Any id outside 0 to 43 ends here. The AssertionError carries the offending id, so the
          // failure shows which number no case matched.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
