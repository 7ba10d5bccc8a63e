package com.sysalin.tv;
import android.view.View;
import androidx.lifecycle.SavedStateHandle;
import com.sysalin.tv.core.auth.AccountLocalDataResetService;
import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.auth.DeviceSessionRegistration;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore;
import com.sysalin.tv.core.cloud.CloudLibraryRepository;
import com.sysalin.tv.core.cloud.PremiumizeCloudLibraryProviderApi;
import com.sysalin.tv.core.debrid.DebridStreamFormatter;
import com.sysalin.tv.core.debrid.DebridStreamPresentation;
import com.sysalin.tv.core.debrid.DebridStreamTemplateEngine;
import com.sysalin.tv.core.debrid.DirectDebridResolver;
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer;
import com.sysalin.tv.core.debrid.LocalDebridAvailabilityService;
import com.sysalin.tv.core.debrid.LocalDebridService;
import com.sysalin.tv.core.debrid.PremiumizeDirectDebridResolver;
import com.sysalin.tv.core.debrid.PremiumizeDirectDownloadFileSelector;
import com.sysalin.tv.core.party.PartyApi;
import com.sysalin.tv.core.party.PartyRepository;
import com.sysalin.tv.core.player.EpisodeShufflePlayback;
import com.sysalin.tv.core.player.ExternalPlaybackTracker;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.recommendations.ProgramBuilder;
import com.sysalin.tv.core.runtime.AppRestarter;
import com.sysalin.tv.core.sync.AddonSyncService;
import com.sysalin.tv.core.sync.CollectionSyncService;
import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService;
import com.sysalin.tv.core.sync.LibrarySyncService;
import com.sysalin.tv.core.sync.MediaServerSyncService;
import com.sysalin.tv.core.sync.PluginSyncService;
import com.sysalin.tv.core.sync.ProfileSettingsSyncService;
import com.sysalin.tv.core.sync.ProfileSyncService;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService;
import com.sysalin.tv.core.tmdb.MetaPreviewEnricher;
import com.sysalin.tv.data.local.AddonPreferences;
import com.sysalin.tv.data.local.AmbientModeDataStore;
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore;
import com.sysalin.tv.data.local.AppOnboardingDataStore;
import com.sysalin.tv.data.local.AudioDelayRouteDataStore;
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore;
import com.sysalin.tv.data.local.BingeGroupCacheDataStore;
import com.sysalin.tv.data.local.CollectionsDataStore;
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache;
import com.sysalin.tv.data.local.DebridSettingsDataStore;
import com.sysalin.tv.data.local.DebugSettingsDataStore;
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences;
import com.sysalin.tv.data.local.DiscoverSelectionDataStore;
import com.sysalin.tv.data.local.EpisodeShuffleStore;
import com.sysalin.tv.data.local.ExperienceModeDataStore;
import com.sysalin.tv.data.local.ImagePerformancePreferences;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.LibraryPreferences;
import com.sysalin.tv.data.local.MDBListSettingsDataStore;
import com.sysalin.tv.data.local.MemberAccessDataStore;
import com.sysalin.tv.data.local.MemberCatalogStorage;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.PluginDataStore;
import com.sysalin.tv.data.local.ProfileDataStore;
import com.sysalin.tv.data.local.ProfileDataStoreFactory;
import com.sysalin.tv.data.local.ProfileLockStateDataStore;
import com.sysalin.tv.data.mdblist.AndroidMdbListAuthPersistence;
import com.sysalin.tv.data.mdblist.AndroidMdbListSyncStorage;
import com.sysalin.tv.data.mdblist.MdbListApiClient;
import com.sysalin.tv.data.mdblist.MdbListAuthRepository;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListConfiguration;
import com.sysalin.tv.data.mdblist.MdbListEpisodeMappingService;
import com.sysalin.tv.data.mdblist.MdbListHistoryService;
import com.sysalin.tv.data.mdblist.MdbListHttpClient;
import com.sysalin.tv.data.mdblist.MdbListLibraryService;
import com.sysalin.tv.data.mdblist.MdbListRatingsClient;
import com.sysalin.tv.data.mdblist.MdbListScrobbleService;
import com.sysalin.tv.data.mdblist.MdbListTrackingHistoryWriter;
import com.sysalin.tv.data.mdblist.MdbListTrackingLibraryProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingScrobbler;
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence;
import com.sysalin.tv.data.remote.api.AddonApi;
import com.sysalin.tv.data.remote.api.AniSkipApi;
import com.sysalin.tv.data.remote.api.AnimeSkipApi;
import com.sysalin.tv.data.remote.api.AuthDiagnosticReportApi;
import com.sysalin.tv.data.remote.api.ImdbTapframeApi;
import com.sysalin.tv.data.remote.api.IntroDbApi;
import com.sysalin.tv.data.remote.api.MDBListApi;
import com.sysalin.tv.data.remote.supabase.AvatarRepository;
import com.sysalin.tv.data.remote.supabase.MemberAccessRemoteDataSource;
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource;
import com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository;
import com.sysalin.tv.data.repository.AddonEpisodeListService;
import com.sysalin.tv.data.repository.AddonEventDispatcher;
import com.sysalin.tv.data.repository.AddonRepositoryImpl;
import com.sysalin.tv.data.repository.AuthDiagnosticReportRepository;
import com.sysalin.tv.data.repository.CatalogRepositoryImpl;
import com.sysalin.tv.data.repository.GitHubContributorsRepository;
import com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository;
import com.sysalin.tv.data.repository.LibraryRepositoryImpl;
import com.sysalin.tv.data.repository.MDBListRepository;
import com.sysalin.tv.data.repository.MemberAccessRepository;
import com.sysalin.tv.data.repository.MembershipOverviewRepository;
import com.sysalin.tv.data.repository.MetaRepositoryImpl;
import com.sysalin.tv.data.repository.ParentalGuideRepository;
import com.sysalin.tv.data.repository.PlaybackIssueReportRepository;
import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage;
import com.sysalin.tv.data.simkl.AndroidSimklSyncStorage;
import com.sysalin.tv.data.simkl.SimklSyncRemote;
import com.sysalin.tv.data.trailer.InAppYouTubeExtractor;
import com.sysalin.tv.domain.model.EpisodeShuffle;
import com.sysalin.tv.domain.model.ServerConfiguration;
import com.sysalin.tv.domain.repository.StreamRepository;
import com.sysalin.tv.domain.repository.SubtitleRepository;
import com.sysalin.tv.launcher.AppIconManager;
import com.sysalin.tv.ui.screens.ambient.AmbientSlideLoader;
import com.sysalin.tv.ui.screens.detail.MetaDetailsSessionState;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds the component implementations for the app's scopes. Each child component gets its parent
 * components through its constructor, so it can reach bindings from any enclosing scope.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {
  /**
   * Collects the two per-ViewModel inputs before the ViewModel component is created. Calling a
   * setter again replaces the earlier value, and the setters can be called in either order.
   */
  private static final class ViewModelCBuilder implements SysalinApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    /**
     * The parent components are fixed when the builder is created. Only the SavedStateHandle and
     * the lifecycle vary from one ViewModel to the next.
     */
    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle is rejected here with a NullPointerException. The failure therefore shows up
      // at the setter rather than later, when some binding first reads the handle.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Null is rejected at the setter for the same reason as the handle above.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ViewModelC build() {
      // Both inputs are mandatory. If either setter was never called, build() throws an
      // IllegalStateException naming the missing type, and no component is created.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // The singleton and activity-retained parents are passed through so that ViewModel-scoped
      // bindings can depend on them.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Component for a single View. It keeps references to all three enclosing components: singleton,
   * activity-retained and activity.
   */
  private static final class ViewCImpl extends SysalinApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Builder for the per-View component. The parents come from the constructor, and the View must
   * be supplied through view(...) before build().
   */
  private static final class ViewCBuilder implements SysalinApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // A null View is rejected immediately with a NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ViewC build() {
      // Throws an IllegalStateException if view(...) was never called. In that case no component
      // is created.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Singleton-scope holder with one Provider field per binding. Several fields share a type: three
   * Provider<OkHttpClient> and four Provider<Retrofit>. A consumer gets the right instance only
   * through the specific field, because the type alone does not say which binding is meant.
   */
  private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {
    Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider;

    Provider<ProfileDataStore> profileDataStoreProvider;

    Provider<AddonPreferences> addonPreferencesProvider;

    Provider<CatalogRepositoryImpl> catalogRepositoryImplProvider;

    Provider<AddonEventDispatcher> addonEventDispatcherProvider;

    Provider<AddonSyncService> addonSyncServiceProvider;

    Provider<AddonRepositoryImpl> addonRepositoryImplProvider;

    Provider<MetaRepositoryImpl> metaRepositoryImplProvider;

    Provider<LibraryPreferences> libraryPreferencesProvider;

    Provider<LibraryRepositoryImpl> libraryRepositoryImplProvider;

    Provider<LibrarySyncService> librarySyncServiceProvider;

    Provider<EpisodeShuffleStore> episodeShuffleStoreProvider;

    Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider;

    Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider;

    Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider;

    Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider;

    Provider<LocalDebridService> localDebridServiceProvider;

    Provider<LocalDebridAvailabilityService> localDebridAvailabilityServiceProvider;

    Provider<DebridStreamFormatter> debridStreamFormatterProvider;

    Provider<DebridStreamPresentation> debridStreamPresentationProvider;

    Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider;

    Provider<DiscoverSelectionDataStore> discoverSelectionDataStoreProvider;

    Provider<ContinueWatchingEnrichmentCache> continueWatchingEnrichmentCacheProvider;

    Provider<MemberCatalogStorage> memberCatalogStorageProvider;

    Provider<AmbientModeDataStore> ambientModeDataStoreProvider;

    Provider<ExperienceModeDataStore> experienceModeDataStoreProvider;

    Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

    Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider;

    Provider<AudioDelayRouteDataStore> audioDelayRouteDataStoreProvider;

    Provider<AppOnboardingDataStore> appOnboardingDataStoreProvider;

    Provider<DebugSettingsDataStore> debugSettingsDataStoreProvider;

    Provider<CollectionsDataStore> collectionsDataStoreProvider;

    Provider<AnimeSkipSettingsDataStore> animeSkipSettingsDataStoreProvider;

    Provider<MDBListSettingsDataStore> mDBListSettingsDataStoreProvider;

    Provider<MDBListRepository> mDBListRepositoryProvider;

    Provider<MDBListApi> provideMDBListApiProvider;

    Provider<GitHubContributorsRepository> gitHubContributorsRepositoryProvider;

    Provider<PluginDataStore> pluginDataStoreProvider;

    /**
     * The MdbList auth, library and transport fields use short names that do not mention MdbList,
     * so go by the declared type. For example, authProvider holds MdbListAuthRepository and is
     * separate from authManagerProvider below.
     */
    Provider<MdbListAuthStore> authStoreProvider;

    Provider<MdbListAuthRepository> authProvider;

    /**
     * libraryProvider holds MdbListLibraryService. It is separate from
     * libraryRepositoryImplProvider and librarySyncServiceProvider above.
     */
    Provider<MdbListLibraryService> libraryProvider;

    Provider<MdbListHistoryService> mdbListHistoryServiceProvider;

    Provider<MdbListScrobbleService> mdbListScrobbleServiceProvider;

    Provider<MdbListConfiguration> configurationProvider;

    /**
     * httpProvider and apiProvider are the MdbList HTTP and API client bindings. They are distinct
     * from provideMDBListApiProvider, which is typed MDBListApi.
     */
    Provider<MdbListHttpClient> httpProvider;

    Provider<MdbListApiClient> apiProvider;

    /**
     * First of three OkHttpClient bindings, alongside the custom-server-auth client and the
     * direct-debrid client below. Swapping one field for another changes which client instance a
     * consumer receives.
     */
    Provider<OkHttpClient> provideAddonPermissiveOkHttpClientProvider;

    Provider<SimklSyncRemote> bindSimklSyncRemoteProvider;

    Provider<AndroidSimklSyncStorage> androidSimklSyncStorageProvider;

    Provider<AndroidSimklAuthStorage> androidSimklAuthStorageProvider;

    Provider<MdbListEpisodeMappingService> mdbListEpisodeMappingServiceProvider;

    Provider<InAppYouTubeExtractor> inAppYouTubeExtractorProvider;

    Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider;

    Provider<ParentalGuideRepository> parentalGuideRepositoryProvider;

    Provider<MetaDetailsSessionState> metaDetailsSessionStateProvider;

    Provider<ServerConfiguration> provideActiveServerConfigurationProvider;

    /**
     * Second OkHttpClient binding, kept apart from the addon and direct-debrid clients.
     */
    Provider<OkHttpClient> provideCustomServerAuthHttpClientProvider;

    Provider<AuthDiagnosticReportRepository> authDiagnosticReportRepositoryProvider;

    Provider<AddonEpisodeListService> addonEpisodeListServiceProvider;

    Provider<AuthManager> authManagerProvider;

    Provider<AccountLocalDataResetService> accountLocalDataResetServiceProvider;

    Provider<PartyApi> partyApiProvider;

    Provider<PartyRepository> partyRepositoryProvider;

    Provider<AppIconManager> appIconManagerProvider;

    Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider;

    Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

    Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider;

    Provider<ProgramBuilder> programBuilderProvider;

    Provider<AndroidTvChannelManager> androidTvChannelManagerProvider;

    Provider<AppRestarter> appRestarterProvider;

    Provider<ProfileManager> profileManagerProvider;

    Provider<AvatarRepository> avatarRepositoryProvider;

    Provider<MetaPreviewEnricher> metaPreviewEnricherProvider;

    Provider<PlaybackIssueReportRepository> playbackIssueReportRepositoryProvider;

    Provider<PremiumizeCloudLibraryProviderApi> premiumizeCloudLibraryProviderApiProvider;

    Provider<PremiumizeDirectDebridResolver> premiumizeDirectDebridResolverProvider;

    Provider<PremiumizeDirectDownloadFileSelector> premiumizeDirectDownloadFileSelectorProvider;

    Provider<DirectDebridResolver> directDebridResolverProvider;

    Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider;

    Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider;

    Provider<AmbientSlideLoader> ambientSlideLoaderProvider;

    Provider<IntroDbApi> provideIntroDbApiProvider;

    Provider<AnimeSkipApi> provideAnimeSkipApiProvider;

    Provider<AniSkipApi> provideAniSkipApiProvider;

    Provider<ImdbTapframeApi> provideImdbTapframeApiProvider;

    Provider<EpisodeShuffle> episodeShuffleProvider;

    Provider<PluginSyncService> pluginSyncServiceProvider;

    /**
     * Four Retrofit bindings follow, one each for IntroDb, AnimeSkip GQL, AniSkip and
     * ImdbTapframe. They match the four API provider fields declared just above them, and each is
     * a separate instance of the same type.
     */
    Provider<Retrofit> provideIntroDbRetrofitProvider;

    Provider<Retrofit> provideAnimeSkipGqlRetrofitProvider;

    Provider<Retrofit> provideAniSkipRetrofitProvider;

    Provider<Retrofit> provideImdbTapframeRetrofitProvider;

    Provider<MemberAccessDataStore> memberAccessDataStoreProvider;

    Provider<AddonApi> provideAddonApiProvider;

    Provider<DebridStreamTemplateEngine> debridStreamTemplateEngineProvider;

    Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider;

    Provider<MemberAccessRemoteDataSource> memberAccessRemoteDataSourceProvider;

    Provider<MemberAccessRepository> memberAccessRepositoryProvider;

    Provider<MembershipOverviewRemoteDataSource> membershipOverviewRemoteDataSourceProvider;

    Provider<MembershipOverviewRepository> membershipOverviewRepositoryProvider;

    Provider<DeviceSessionRegistration> deviceSessionRegistrationProvider;

    Provider<AuthDiagnosticReportApi> provideAuthDiagnosticReportApiProvider;

    Provider<AndroidServerPersistence> androidServerPersistenceProvider;

    Provider<CollectionSyncService> collectionSyncServiceProvider;

    Provider<ProfileSettingsSyncService> profileSettingsSyncServiceProvider;

    Provider<ProfileSyncService> profileSyncServiceProvider;

    Provider<MediaServerSyncService> mediaServerSyncServiceProvider;

    Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider;

    Provider<CloudLibraryPlaybackSessionStore> cloudLibraryPlaybackSessionStoreProvider;

    Provider<CloudLibraryPlaybackProgressStore> cloudLibraryPlaybackProgressStoreProvider;

    Provider<StreamRepository> bindStreamRepositoryProvider;

    Provider<SubtitleRepository> bindSubtitleRepositoryProvider;

    Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider;

    /**
     * Third OkHttpClient binding. It is distinct from the addon-permissive and custom-server-auth
     * clients above.
     */
    Provider<OkHttpClient> provideDirectDebridOkHttpClientProvider;

    Provider<MdbListRatingsClient> mdbListRatingsClientProvider;

    /**
     * mdbListTrackingProvider holds MdbListTrackingProvider itself. The name is not a
     * Provider-of-Provider, and the same goes for mdbListTrackingLibraryProvider and
     * mdbListTrackingProgressProvider.
     */
    Provider<MdbListTrackingProvider> mdbListTrackingProvider;

    Provider<MdbListTrackingLibraryProvider> mdbListTrackingLibraryProvider;

    Provider<MdbListTrackingHistoryWriter> mdbListTrackingHistoryWriterProvider;

    Provider<MdbListTrackingProgressProvider> mdbListTrackingProgressProvider;

    Provider<MdbListTrackingScrobbler> mdbListTrackingScrobblerProvider;

    Provider<AndroidMdbListAuthPersistence> androidMdbListAuthPersistenceProvider;

    Provider<AndroidMdbListSyncStorage> androidMdbListSyncStorageProvider;
  }
}
