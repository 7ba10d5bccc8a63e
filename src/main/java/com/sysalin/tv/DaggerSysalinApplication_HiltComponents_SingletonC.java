/*
 * Wires the application's object graph: Builder takes an ApplicationContextModule and yields
 * SingletonCImpl, whose Provider fields each cache one app-wide object. That component's builders
 * create child components for services, retained activities, activities, fragments, views and view
 * models, and each child holds references to its ancestors. Every provider is a SwitchingProvider
 * keyed by an integer id, and its get() constructs the object from other fields of the component,
 * so all fields are assigned during construction and nothing is built before the first get(). View
 * models come from per-component providers exposed as a class-keyed map, and the application and
 * MainActivity receive their fields through members injectors.
 */
package com.sysalin.tv;

import android.app.Activity;
import android.app.Service;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.Moshi;
import com.sysalin.tv.core.auth.AccountLocalDataResetService;
import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.auth.DeviceSessionRegistration;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore;
import com.sysalin.tv.core.cloud.CloudLibraryRepository;
import com.sysalin.tv.core.cloud.PremiumizeCloudLibraryProviderApi;
import com.sysalin.tv.core.cloud.TorboxCloudLibraryProviderApi;
import com.sysalin.tv.core.debrid.DebridStreamFormatter;
import com.sysalin.tv.core.debrid.DebridStreamPresentation;
import com.sysalin.tv.core.debrid.DebridStreamTemplateEngine;
import com.sysalin.tv.core.debrid.DirectDebridResolver;
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer;
import com.sysalin.tv.core.debrid.LocalDebridAvailabilityService;
import com.sysalin.tv.core.debrid.LocalDebridService;
import com.sysalin.tv.core.debrid.PremiumizeDirectDebridResolver;
import com.sysalin.tv.core.debrid.PremiumizeDirectDownloadFileSelector;
import com.sysalin.tv.core.debrid.RealDebridDirectDebridResolver;
import com.sysalin.tv.core.debrid.RealDebridFileSelector;
import com.sysalin.tv.core.debrid.TorboxDirectDebridResolver;
import com.sysalin.tv.core.debrid.TorboxFileSelector;
import com.sysalin.tv.core.deeplink.DeepLinkHandler;
import com.sysalin.tv.core.di.MdbListModule_ApiFactory;
import com.sysalin.tv.core.di.MdbListModule_AuthFactory;
import com.sysalin.tv.core.di.MdbListModule_AuthStoreFactory;
import com.sysalin.tv.core.di.MdbListModule_ConfigurationFactory;
import com.sysalin.tv.core.di.MdbListModule_CredentialStoreFactory;
import com.sysalin.tv.core.di.MdbListModule_HttpFactory;
import com.sysalin.tv.core.di.MdbListModule_LibraryFactory;
import com.sysalin.tv.core.di.MdbListModule_SyncRepositoryFactory;
import com.sysalin.tv.core.di.MediaServerModule_CredentialStoreFactory;
import com.sysalin.tv.core.di.MediaServerModule_RepositoryFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAddonApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAddonPermissiveOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAniSkipApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAniSkipRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAnimeSkipApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAnimeSkipGqlRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAuthDiagnosticReportApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideCustomServerAuthHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideDirectDebridOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideImdbTapframeApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideImdbTapframeRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideIntroDbApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideIntroDbRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideMDBListApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideMDBListRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideMoshiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideParentalGuideApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideParentalGuideRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvidePlaybackIssueReportApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvidePlaybackReportsRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvidePremiumizeApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvidePremiumizeRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideRealDebridApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideRealDebridRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSeriesGraphApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSeriesGraphRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSimklApiClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSimklApiConfigurationFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSimklOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSupportersApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSupportersRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTmdbApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTmdbRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTorboxApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTorboxRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTrailerApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTrailerRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTraktApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTraktOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTraktRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideUniqueContributionsApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideUniqueContributionsBaseUrlFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideUniqueContributionsRetrofitFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideActiveServerConfigurationFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabaseAuthFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabaseClientFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabasePostgrestFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabaseRealtimeFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabaseStorageFactory;
import com.sysalin.tv.core.di.TorrentModule_ProvideTorrentServiceFactory;
import com.sysalin.tv.core.di.TorrentModule_ProvideTorrentSettingsFactory;
import com.sysalin.tv.core.party.PartyApi;
import com.sysalin.tv.core.party.PartyRepository;
import com.sysalin.tv.core.player.EpisodeShufflePlayback;
import com.sysalin.tv.core.player.ExternalPlaybackTracker;
import com.sysalin.tv.core.player.SubtitleFileCache;
import com.sysalin.tv.core.player.TrailerPlayerPool;
import com.sysalin.tv.core.plugin.PluginManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore;
import com.sysalin.tv.core.recommendations.ProgramBuilder;
import com.sysalin.tv.core.recommendations.TvRecommendationManager;
import com.sysalin.tv.core.runtime.AppRestarter;
import com.sysalin.tv.core.streams.StreamBadgePresentation;
import com.sysalin.tv.core.streams.YouTubeStreamResolver;
import com.sysalin.tv.core.sync.AddonSyncService;
import com.sysalin.tv.core.sync.CollectionSyncService;
import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService;
import com.sysalin.tv.core.sync.LibrarySyncService;
import com.sysalin.tv.core.sync.MediaServerSyncService;
import com.sysalin.tv.core.sync.PluginSyncService;
import com.sysalin.tv.core.sync.ProfileSettingsSyncService;
import com.sysalin.tv.core.sync.ProfileSyncService;
import com.sysalin.tv.core.sync.ProviderCredentialSyncService;
import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.sync.SyncClientIdentity;
import com.sysalin.tv.core.sync.WatchProgressSyncService;
import com.sysalin.tv.core.sync.WatchStateMutationStore;
import com.sysalin.tv.core.sync.WatchedItemsSyncService;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService;
import com.sysalin.tv.core.sync.androidtv.TvChannelPreferences;
import com.sysalin.tv.core.tmdb.MetaPreviewEnricher;
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver;
import com.sysalin.tv.core.tmdb.TmdbMetadataService;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.core.torrent.TorrentService;
import com.sysalin.tv.core.torrent.TorrentSettings;
import com.sysalin.tv.core.tracking.TrackingHistoryWriter;
import com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry;
import com.sysalin.tv.core.tracking.TrackingLibraryProvider;
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry;
import com.sysalin.tv.core.tracking.TrackingProgressProvider;
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry;
import com.sysalin.tv.core.tracking.TrackingProgressRefreshCoordinator;
import com.sysalin.tv.core.tracking.TrackingProvider;
import com.sysalin.tv.core.tracking.TrackingProviderRegistry;
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator;
import com.sysalin.tv.core.tracking.TrackingSourceController;
import com.sysalin.tv.core.trakt.TraktPublicListSourceResolver;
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
import com.sysalin.tv.data.local.SearchHistoryDataStore;
import com.sysalin.tv.data.local.SentrySettingsDataStore;
import com.sysalin.tv.data.local.ServerConfigurationStore;
import com.sysalin.tv.data.local.StartupSyncPreferences;
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore;
import com.sysalin.tv.data.local.StreamLinkCacheDataStore;
import com.sysalin.tv.data.local.ThemeDataStore;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.local.TrackPreferenceDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;
import com.sysalin.tv.data.local.TraktAuthDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchProgressPreferences;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;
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
import com.sysalin.tv.data.mdblist.MdbListSyncRepository;
import com.sysalin.tv.data.mdblist.MdbListTrackingHistoryWriter;
import com.sysalin.tv.data.mdblist.MdbListTrackingLibraryProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingScrobbler;
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.mediaserver.ServerMatcher;
import com.sysalin.tv.data.mediaserver.ServerPlayback;
import com.sysalin.tv.data.mediaserver.ServerRepository;
import com.sysalin.tv.data.mediaserver.ServerStreams;
import com.sysalin.tv.data.mediaserver.ServerUserStateProjection;
import com.sysalin.tv.data.mediaserver.ServerWatched;
import com.sysalin.tv.data.remote.ServerDiscoveryService;
import com.sysalin.tv.data.remote.api.AddonApi;
import com.sysalin.tv.data.remote.api.AniSkipApi;
import com.sysalin.tv.data.remote.api.AnimeSkipApi;
import com.sysalin.tv.data.remote.api.AuthDiagnosticReportApi;
import com.sysalin.tv.data.remote.api.ImdbTapframeApi;
import com.sysalin.tv.data.remote.api.IntroDbApi;
import com.sysalin.tv.data.remote.api.MDBListApi;
import com.sysalin.tv.data.remote.api.ParentalGuideApi;
import com.sysalin.tv.data.remote.api.PlaybackIssueReportApi;
import com.sysalin.tv.data.remote.api.PremiumizeApi;
import com.sysalin.tv.data.remote.api.RealDebridApi;
import com.sysalin.tv.data.remote.api.SeriesGraphApi;
import com.sysalin.tv.data.remote.api.SupportersApi;
import com.sysalin.tv.data.remote.api.TmdbApi;
import com.sysalin.tv.data.remote.api.TorboxApi;
import com.sysalin.tv.data.remote.api.TrailerApi;
import com.sysalin.tv.data.remote.api.TraktApi;
import com.sysalin.tv.data.remote.api.UniqueContributionsApi;
import com.sysalin.tv.data.remote.supabase.AvatarRepository;
import com.sysalin.tv.data.remote.supabase.MemberAccessRemoteDataSource;
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource;
import com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository;
import com.sysalin.tv.data.remote.supabase.SupabaseLibrarySyncRemoteDataSource;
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
import com.sysalin.tv.data.repository.SimklIdResolver;
import com.sysalin.tv.data.repository.SkipIntroRepository;
import com.sysalin.tv.data.repository.SponsorsRepository;
import com.sysalin.tv.data.repository.StreamRepositoryImpl;
import com.sysalin.tv.data.repository.SubtitleRepositoryImpl;
import com.sysalin.tv.data.repository.SupportersRepository;
import com.sysalin.tv.data.repository.SyncRepositoryImpl;
import com.sysalin.tv.data.repository.TrackingAddonConsentController;
import com.sysalin.tv.data.repository.TraktAuthService;
import com.sysalin.tv.data.repository.TraktCommentsService;
import com.sysalin.tv.data.repository.TraktEpisodeMappingService;
import com.sysalin.tv.data.repository.TraktLibraryService;
import com.sysalin.tv.data.repository.TraktProgressService;
import com.sysalin.tv.data.repository.TraktRelatedService;
import com.sysalin.tv.data.repository.TraktScrobbleService;
import com.sysalin.tv.data.repository.TraktTrackingHistoryWriter;
import com.sysalin.tv.data.repository.TraktTrackingLibraryProvider;
import com.sysalin.tv.data.repository.TraktTrackingProgressProvider;
import com.sysalin.tv.data.repository.TraktTrackingProvider;
import com.sysalin.tv.data.repository.TraktTrackingScrobbler;
import com.sysalin.tv.data.repository.WatchProgressRepositoryImpl;
import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage;
import com.sysalin.tv.data.simkl.AndroidSimklSyncStorage;
import com.sysalin.tv.data.simkl.SimklAnimeIdPreferenceHolder;
import com.sysalin.tv.data.simkl.SimklApiClient;
import com.sysalin.tv.data.simkl.SimklApiConfiguration;
import com.sysalin.tv.data.simkl.SimklApiSyncRemote;
import com.sysalin.tv.data.simkl.SimklAuthRepository;
import com.sysalin.tv.data.simkl.SimklLibraryService;
import com.sysalin.tv.data.simkl.SimklMutationService;
import com.sysalin.tv.data.simkl.SimklRelatedService;
import com.sysalin.tv.data.simkl.SimklSyncEngine;
import com.sysalin.tv.data.simkl.SimklSyncRemote;
import com.sysalin.tv.data.simkl.SimklSyncRepository;
import com.sysalin.tv.data.simkl.SimklTrackingHistoryWriter;
import com.sysalin.tv.data.simkl.SimklTrackingProgressProvider;
import com.sysalin.tv.data.simkl.SimklTrackingProvider;
import com.sysalin.tv.data.simkl.SimklTrackingScrobbler;
import com.sysalin.tv.data.trailer.InAppYouTubeExtractor;
import com.sysalin.tv.data.trailer.TrailerService;
import com.sysalin.tv.di.PluginModule_ProvidePluginManagerFactory;
import com.sysalin.tv.domain.model.EpisodeShuffle;
import com.sysalin.tv.domain.model.ServerConfiguration;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.StreamRepository;
import com.sysalin.tv.domain.repository.SubtitleRepository;
import com.sysalin.tv.launcher.AppIconManager;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel_HiltModules;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel_HiltModules;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel_HiltModules;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel_HiltModules;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.account.AccountViewModel;
import com.sysalin.tv.ui.screens.account.AccountViewModel_HiltModules;
import com.sysalin.tv.ui.screens.account.AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.account.AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel_HiltModules;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel_HiltModules;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel_HiltModules;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel_HiltModules;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.ambient.AmbientSlideLoader;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel_HiltModules;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel_HiltModules;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel_HiltModules;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel_HiltModules;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.detail.MetaDetailsSessionState;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.home.HomeViewModel;
import com.sysalin.tv.ui.screens.home.HomeViewModel_HiltModules;
import com.sysalin.tv.ui.screens.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel_HiltModules;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.library.LibraryViewModel;
import com.sysalin.tv.ui.screens.library.LibraryViewModel_HiltModules;
import com.sysalin.tv.ui.screens.library.LibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.library.LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.party.PartyViewModel;
import com.sysalin.tv.ui.screens.party.PartyViewModel_HiltModules;
import com.sysalin.tv.ui.screens.party.PartyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.party.PartyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.player.PlayerViewModel;
import com.sysalin.tv.ui.screens.player.PlayerViewModel_HiltModules;
import com.sysalin.tv.ui.screens.player.PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.player.PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel_HiltModules;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel_HiltModules;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.search.SearchViewModel;
import com.sysalin.tv.ui.screens.search.SearchViewModel_HiltModules;
import com.sysalin.tv.ui.screens.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TraktViewModel;
import com.sysalin.tv.ui.screens.settings.TraktViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.TraktViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TraktViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel_HiltModules;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel_HiltModules;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.sysalin.tv.updater.UpdateViewModel;
import com.sysalin.tv.updater.UpdateViewModel_HiltModules;
import com.sysalin.tv.updater.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.updater.UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;
import io.github.jan.supabase.auth.Auth;
import io.github.jan.supabase.postgrest.Postgrest;
import io.github.jan.supabase.realtime.Realtime;
import io.github.jan.supabase.storage.Storage;
import java.util.Map;
import java.util.Set;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Generated singleton component. The view-model component holds one provider
 * per view model and maps each view-model class key to its provider.
 *
 * Holds the component implementations for the application's singleton scope. Only nested types
 * live here; the class itself is never instantiated in this file.
 *
 * Holds the component implementations for the app's scopes. Each child component gets its parent
 * components through its constructor, so it can reach bindings from any enclosing scope.
 *
 * Hilt singleton component for the application. Each object held here is reached through a
 * Provider field, and the accessor methods below build the aggregate sets and the per-call objects
 * from those fields.
 *
 * Holds the application-wide component, whose nested implementation keeps one provider per
 * singleton binding.
 *
 * Holds the application-wide component whose providers hand out one shared instance per binding
 * for the life of the process.
 *
 * Holds the application-wide component implementation; nothing outside this file creates it
 * directly.
 *
 * Holds the application-wide object graph. Objects are built on demand through SwitchingProvider.
 *
 * This is the root dependency graph. Builder yields the singleton component, and the nested
 * builders create service, activity-retained, activity and fragment components that all hold a
 * reference back to it.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {
  /**
   * Private, so code outside can reach this graph only through the static builder() method; the
   * outer class keeps no state of its own.
   */
  private DaggerSysalinApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new, empty Builder on every call. Nothing is shared between two builders, so each
   * one can go on to yield a separate graph.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module. build() may be called more than once, and each call
   * constructs a new SingletonCImpl with its own cached providers, so two builds give two
   * independent sets of app-wide objects rather than one shared set.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called, and build() refuses to go on while
     * it is still null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws NullPointerException at once for a null module, so the failure points
      // at this call rather than at build(). Calling the setter a second time replaces the module
      // stored earlier.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      // Returns the same builder so the calls chain, as in
      // builder().applicationContextModule(m).build().
      return this;
    }

    public SysalinApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException naming ApplicationContextModule when the setter never ran,
      // before any component object exists.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The constructor runs the ten initialize methods, which only wrap providers. No application
      // object is created until the first get() on one of those providers.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Creates ActivityRetainedCImpl instances for SingletonCImpl.retainedComponentBuilder(), which
   * passes in the singleton component so the retained component can read app-wide bindings.
   */
  private static final class ActivityRetainedCBuilder implements SysalinApplication_HiltComponents.ActivityRetainedC.Builder {
    /**
     * Required input. It stays null until the setter runs, and build() checks it.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      // The parent is fixed at construction; only the holder arrives later, through the setter.
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Rejects null at once with NullPointerException. A second call replaces the stored holder.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException if savedStateHandleHolder(...) was never called.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Each build() returns a new retained component, so its lifecycle provider and the value it
      // caches belong to that one instance.
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Obtained from ActivityRetainedCImpl.activityComponentBuilder(). It carries both ancestors so
   * the activity component can read singleton bindings and pass the retained component on to the
   * view-model builders it creates.
   */
  private static final class ActivityCBuilder implements SysalinApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Required; null until activity(...) is called.
     */
    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected here with NullPointerException, so build() only has to check that the
      // setter ran.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException when no activity was set.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // A new ActivityCImpl per call. Two activities built from one builder pair share the same
      // singleton and retained components.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Obtained from ActivityCImpl.fragmentComponentBuilder(). The three ancestor references let the
   * fragment component reach bindings of every enclosing scope.
   */
  private static final class FragmentCBuilder implements SysalinApplication_HiltComponents.FragmentC.Builder {
    private Fragment fragment;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private FragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // A null fragment fails here with NullPointerException rather than later in build().
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.FragmentC build() {
      // Throws IllegalStateException when fragment(...) was never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // The fragment itself is handed to the constructor but not kept there; only the ancestors
      // are stored.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Obtained from FragmentCImpl.viewWithFragmentComponentBuilder(), which passes itself as the
   * fragment ancestor, so a view built here is tied to that fragment's component.
   */
  private static final class ViewWithFragmentCBuilder implements SysalinApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // Null views are rejected here with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ViewWithFragmentC build() {
      // Throws IllegalStateException when view(...) never ran, otherwise builds a component over
      // all four ancestors.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Obtained from ActivityCImpl.viewComponentBuilder(). Unlike ViewWithFragmentCBuilder it has no
   * fragment ancestor, so a component built here sees only the singleton, retained and activity
   * scopes.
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
      // Null is rejected at once with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ViewC build() {
      // Throws IllegalStateException when view(...) was never called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Made fresh by ActivityCImpl each time the view-model factory or the view-model builder is
   * requested. It keeps the singleton and retained components and needs both a SavedStateHandle
   * and a ViewModelLifecycle before build().
   */
  private static final class ViewModelCBuilder implements SysalinApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Required. It becomes the handle that every view model built by the resulting component
     * receives.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // The parameter name differs from the field. Null is rejected here with
      // NullPointerException.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Null is rejected at once; a later call replaces the stored lifecycle.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ViewModelC build() {
      // The handle is checked first, so when neither setter ran, the IllegalStateException names
      // SavedStateHandle rather than ViewModelLifecycle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // Each build() creates a ViewModelCImpl with 44 new providers bound to this handle, so view
      // models from different builds never share a SavedStateHandle.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Created by SingletonCImpl.serviceComponentBuilder(). A service component needs only the
   * singleton ancestor.
   */
  private static final class ServiceCBuilder implements SysalinApplication_HiltComponents.ServiceC.Builder {
    private Service service;

    private final SingletonCImpl singletonCImpl;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // Null services fail here with NullPointerException.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException when service(...) never ran.
      Preconditions.checkBuilderRequirement(service, Service.class);
      // The service is passed to the constructor but only the singleton reference is stored there.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Component for views that live inside a fragment. It stores all four ancestor references and
   * declares nothing further, so any binding it serves comes from those enclosing components.
   */
  private static final class ViewWithFragmentCImpl extends SysalinApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    /**
     * Only the ancestors are kept; the view parameter is not stored.
     */
    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  /**
   * Fragment component. It holds no view-model state: view-model lookups go to the activity
   * component, and views are built with this fragment as their ancestor.
   */
  private static final class FragmentCImpl extends SysalinApplication_HiltComponents.FragmentC {
    private final FragmentCImpl fragmentCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegating means a fragment sees the same 44 view-model keys as its activity, and the
      // ViewModelCBuilder behind the factory is tied to the same retained component.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes fragmentCImpl, the self-reference, so the view component records this fragment as
      // its parent.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * View component without a fragment. It records its ancestors and declares no bindings of its
   * own.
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
   * Activity component. It supplies the view-model factory, builders for fragment, view and
   * view-model components, and member injection for MainActivity, drawing every shared object from
   * singletonCImpl.
   */
  private static final class ActivityCImpl extends SysalinApplication_HiltComponents.ActivityC {
    private final ActivityCImpl activityCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Not cached: each call builds a new DeepLinkHandler. The addon repository and consent
     * controller it receives are still the shared singleton instances.
     */
    DeepLinkHandler deepLinkHandler() {
      // The context is read from the module on each call rather than from a cached provider.
      return new DeepLinkHandler(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.trackingAddonConsentControllerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Builds the Boolean key map for all 44 view models. Keys are class-name strings taken from
     * the KeyModule LazyMapKey holders, not Class objects. A repeated key would make build() throw
     * IllegalArgumentException.
     */
    ImmutableMap keySetMapOfClassOfAndBooleanBuilder() {
      // The expected size of 44 only presizes the builder. Entries run in the same alphabetical
      // order as ViewModelCImpl's provider map, one per view-model class, and each value is
      // whatever that KeyModule.provide() returns.
      return ImmutableMap.builderWithExpectedSize(44).put(AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AccountViewModel_HiltModules.KeyModule.provide()).put(AddonManagerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AddonManagerViewModel_HiltModules.KeyModule.provide()).put(AdvancedSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AdvancedSettingsViewModel_HiltModules.KeyModule.provide()).put(AmbientModeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AmbientModeSettingsViewModel_HiltModules.KeyModule.provide()).put(AmbientModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AmbientModeViewModel_HiltModules.KeyModule.provide()).put(AnimeSkipSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AnimeSkipSettingsViewModel_HiltModules.KeyModule.provide()).put(CastDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CastDetailViewModel_HiltModules.KeyModule.provide()).put(CatalogOrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CatalogOrderViewModel_HiltModules.KeyModule.provide()).put(CollectionEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CollectionEditorViewModel_HiltModules.KeyModule.provide()).put(CollectionManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CollectionManagementViewModel_HiltModules.KeyModule.provide()).put(DebridSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DebridSettingsViewModel_HiltModules.KeyModule.provide()).put(DebugSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DebugSettingsViewModel_HiltModules.KeyModule.provide()).put(ExperienceModeSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ExperienceModeSelectionViewModel_HiltModules.KeyModule.provide()).put(ExperienceModeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ExperienceModeSettingsViewModel_HiltModules.KeyModule.provide()).put(FolderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FolderDetailViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(LayoutSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LayoutSettingsViewModel_HiltModules.KeyModule.provide()).put(LibraryServersViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LibraryServersViewModel_HiltModules.KeyModule.provide()).put(LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LibraryViewModel_HiltModules.KeyModule.provide()).put(MDBListSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MDBListSettingsViewModel_HiltModules.KeyModule.provide()).put(MdbListTrackerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MdbListTrackerViewModel_HiltModules.KeyModule.provide()).put(MediaServersViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MediaServersViewModel_HiltModules.KeyModule.provide()).put(MetaDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MetaDetailsViewModel_HiltModules.KeyModule.provide()).put(PartyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PartyViewModel_HiltModules.KeyModule.provide()).put(PlaybackAvailabilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlaybackAvailabilityViewModel_HiltModules.KeyModule.provide()).put(PlaybackSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlaybackSettingsViewModel_HiltModules.KeyModule.provide()).put(PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlayerViewModel_HiltModules.KeyModule.provide()).put(PluginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PluginViewModel_HiltModules.KeyModule.provide()).put(PosterOptionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PosterOptionsViewModel_HiltModules.KeyModule.provide()).put(ProfileSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileSelectionViewModel_HiltModules.KeyModule.provide()).put(ProfileSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileSettingsViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(ServerCatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ServerCatalogViewModel_HiltModules.KeyModule.provide()).put(ServerConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ServerConnectionViewModel_HiltModules.KeyModule.provide()).put(SimklSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SimklSettingsViewModel_HiltModules.KeyModule.provide()).put(StreamScreenViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StreamScreenViewModel_HiltModules.KeyModule.provide()).put(SubtitleFontsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SubtitleFontsViewModel_HiltModules.KeyModule.provide()).put(SupportersContributorsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SupportersContributorsViewModel_HiltModules.KeyModule.provide()).put(ThemeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ThemeSettingsViewModel_HiltModules.KeyModule.provide()).put(TmdbEntityBrowseViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TmdbEntityBrowseViewModel_HiltModules.KeyModule.provide()).put(TmdbSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TmdbSettingsViewModel_HiltModules.KeyModule.provide()).put(TrackingSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TrackingSettingsViewModel_HiltModules.KeyModule.provide()).put(TraktViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TraktViewModel_HiltModules.KeyModule.provide()).put(UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateViewModel_HiltModules.KeyModule.provide()).build();
    }

    /**
     * Part of the activity component's contract, called with the activity to fill in.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Forwards to the private injector; the returned instance is dropped because the caller
      // already holds it.
      injectMainActivity2(mainActivity);
    }

    /**
     * Hands the key set and a view-model builder to the library's factory type.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new key map and a new ViewModelCBuilder. Neither is cached here, so two
      // calls give two distinct factories over equal key sets.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * The keys list every view model this activity may request through the factory.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // LazyClassKeyMap lets the string-keyed map be queried by Class: looking up
      // HomeViewModel.class finds the entry stored under HomeViewModel's class-key name.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    /**
     * Exposes the builder directly, alongside the one wrapped inside the factory.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new builder per call, bound to this activity's retained component, so view models built
      // through it share ancestors with those built from the factory.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Children of this activity share its singleton and retained ancestors.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes activityCImpl, the self-reference, as the activity ancestor.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Views built without a fragment come from here.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // A new builder per call; each view component it builds records this activity as its
      // ancestor.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets 21 fields in a fixed order. Each get() returns the cached singleton, building it and
     * its dependencies on first use, so the first injection can construct large parts of the
     * graph: startupSyncServiceProvider alone builds StartupSyncService from 19 other bindings.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      // ThemeDataStore (id 132) is built from the profile data-store factory and ProfileManager,
      // the shape most per-profile stores share.
      MainActivity_MembersInjector.injectThemeDataStore(instance, singletonCImpl.themeDataStoreProvider.get());
      MainActivity_MembersInjector.injectLayoutPreferenceDataStore(instance, singletonCImpl.layoutPreferenceDataStoreProvider.get());
      MainActivity_MembersInjector.injectExperienceModeDataStore(instance, singletonCImpl.experienceModeDataStoreProvider.get());
      // MemberAccessRepository (id 134) is the same instance ProfileSelectionViewModel and
      // ThemeSettingsViewModel receive.
      MainActivity_MembersInjector.injectMemberAccessRepository(instance, singletonCImpl.memberAccessRepositoryProvider.get());
      // The AddonRepository field is filled from addonRepositoryImplProvider, the same object
      // SingletonCImpl.addonRepository() returns.
      MainActivity_MembersInjector.injectAddonRepository(instance, singletonCImpl.addonRepositoryImplProvider.get());
      // TrackingProgressRefreshCoordinator (id 138) reads the progress-provider registry, the
      // watch-progress repository and ProfileManager.
      MainActivity_MembersInjector.injectTrackingProgressRefreshCoordinator(instance, singletonCImpl.trackingProgressRefreshCoordinatorProvider.get());
      // The same StartupSyncService instance SysalinApplication receives, since both read
      // startupSyncServiceProvider.
      MainActivity_MembersInjector.injectStartupSyncService(instance, singletonCImpl.startupSyncServiceProvider.get());
      // Shared with SysalinApplication and with the channelSyncService() and
      // androidTvChannelSyncService() accessors, which all read this provider.
      MainActivity_MembersInjector.injectAndroidTvChannelSyncService(instance, singletonCImpl.androidTvChannelSyncServiceProvider.get());
      MainActivity_MembersInjector.injectProfileSyncService(instance, singletonCImpl.profileSyncServiceProvider.get());
      MainActivity_MembersInjector.injectProfileManager(instance, singletonCImpl.profileManagerProvider.get());
      // AuthManager (id 1) here is the instance every sync service and repository holding
      // AuthManager also received.
      MainActivity_MembersInjector.injectAuthManager(instance, singletonCImpl.authManagerProvider.get());
      // DeviceSessionRegistration (id 139) reads AuthManager, Postgrest and SyncClientIdentity.
      MainActivity_MembersInjector.injectDeviceSessionRegistration(instance, singletonCImpl.deviceSessionRegistrationProvider.get());
      MainActivity_MembersInjector.injectAuthSessionNoticeDataStore(instance, singletonCImpl.authSessionNoticeDataStoreProvider.get());
      MainActivity_MembersInjector.injectAppOnboardingDataStore(instance, singletonCImpl.appOnboardingDataStoreProvider.get());
      // AvatarRepository and ProfileBackgroundRepository below are shared with
      // ProfileSelectionViewModel.
      MainActivity_MembersInjector.injectAvatarRepository(instance, singletonCImpl.avatarRepositoryProvider.get());
      MainActivity_MembersInjector.injectProfileBackgroundRepository(instance, singletonCImpl.profileBackgroundRepositoryProvider.get());
      // The TrailerPlayerPool injected here is the same pooled instance PlayerViewModel receives
      // in view-model case 26.
      MainActivity_MembersInjector.injectTrailerPlayerPool(instance, singletonCImpl.trailerPlayerPoolProvider.get());
      // ExternalPlaybackTracker is shared with LibraryViewModel, PlayerViewModel and
      // StreamScreenViewModel, which read the same cached provider.
      MainActivity_MembersInjector.injectExternalPlaybackTracker(instance, singletonCImpl.externalPlaybackTrackerProvider.get());
      // The one unscoped dependency here: a recreated activity gets a new DeepLinkHandler while
      // every other field reuses the process-wide singletons.
      MainActivity_MembersInjector.injectDeepLinkHandler(instance, deepLinkHandler());
      // TrackingAddonConsentController (id 174) is also the instance handed to each
      // DeepLinkHandler built above.
      MainActivity_MembersInjector.injectTrackingAddonConsentController(instance, singletonCImpl.trackingAddonConsentControllerProvider.get());
      // PartyRepository is shared with PartyViewModel, PlayerViewModel and StreamScreenViewModel.
      MainActivity_MembersInjector.injectPartyRepository(instance, singletonCImpl.partyRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Holds one provider per view model in this component and exposes them as a single keyed map. A
   * view model with a field here but no put call below cannot be found through the map. A put call
   * with no field cannot compile, so the two lists must be kept in step.
   *
   * View-model scope. Singleton-scoped arguments are read through singletonCImpl, while
   * savedStateHandle and posterOptionsController() come from this instance, so two view models
   * built from the same ViewModelCImpl share one SavedStateHandle.
   */
  private static final class ViewModelCImpl extends SysalinApplication_HiltComponents.ViewModelC {
    /**
     * Set once in the constructor. Cases 6, 8, 14, 22, 26, 32, 35 and 39 of the nested
     * SwitchingProvider read it as a field, not through a provider.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * This is assigned at field initialization, before any initialize method runs. So every
     * SwitchingProvider created there receives a non-null back reference to this component.
     *
     * Self-reference so nested providers can name this scope the same way they name
     * singletonCImpl, through a field rather than an outer-instance reference.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Source of every scoped argument the 44 cases pass; the cases read its provider fields when
     * get() runs, not values captured in advance.
     */
    private final SingletonCImpl singletonCImpl;

    /**
     * Passed on to every SwitchingProvider created in initialize and initialize2.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * The provider fields are not final and have no initializer here. Each one must hold a
     * provider before the map builder below reads it, or the put for that entry fails on null. The
     * fields run in ascending order of view-model class name, the same order as the put calls.
     *
     * These fields are not final because they are assigned in initialize and initialize2, not at
     * declaration.
     */
    Provider<AccountViewModel> accountViewModelProvider;

    /**
     * Provider id 1; AddonManagerViewModel takes twelve arguments ending with the context.
     */
    Provider<AddonManagerViewModel> addonManagerViewModelProvider;

    Provider<AdvancedSettingsViewModel> advancedSettingsViewModelProvider;

    Provider<AmbientModeSettingsViewModel> ambientModeSettingsViewModelProvider;

    /**
     * Provider id 4; shares AmbientModeDataStore with AmbientModeSettingsViewModel at id 3.
     */
    Provider<AmbientModeViewModel> ambientModeViewModelProvider;

    Provider<AnimeSkipSettingsViewModel> animeSkipSettingsViewModelProvider;

    /**
     * Provider id 6; among the view models that receive both a new PosterOptionsController and the
     * shared handle.
     */
    Provider<CastDetailViewModel> castDetailViewModelProvider;

    Provider<CatalogOrderViewModel> catalogOrderViewModelProvider;

    Provider<CollectionEditorViewModel> collectionEditorViewModelProvider;

    Provider<CollectionManagementViewModel> collectionManagementViewModelProvider;

    Provider<DebridSettingsViewModel> debridSettingsViewModelProvider;

    Provider<DebugSettingsViewModel> debugSettingsViewModelProvider;

    Provider<ExperienceModeSelectionViewModel> experienceModeSelectionViewModelProvider;

    Provider<ExperienceModeSettingsViewModel> experienceModeSettingsViewModelProvider;

    Provider<FolderDetailViewModel> folderDetailViewModelProvider;

    /**
     * Provider id 15; HomeViewModel takes 27 arguments, context first, and no SavedStateHandle.
     */
    Provider<HomeViewModel> homeViewModelProvider;

    Provider<LayoutSettingsViewModel> layoutSettingsViewModelProvider;

    Provider<LibraryServersViewModel> libraryServersViewModelProvider;

    /**
     * Provider id 18; LibraryViewModel takes 16 arguments, with a PosterOptionsController and the
     * context last.
     */
    Provider<LibraryViewModel> libraryViewModelProvider;

    Provider<MDBListSettingsViewModel> mDBListSettingsViewModelProvider;

    Provider<MdbListTrackerViewModel> mdbListTrackerViewModelProvider;

    Provider<MediaServersViewModel> mediaServersViewModelProvider;

    /**
     * Provider id 22; MetaDetailsViewModel draws on the widest set of metadata, tracking and
     * trailer bindings.
     */
    Provider<MetaDetailsViewModel> metaDetailsViewModelProvider;

    Provider<PartyViewModel> partyViewModelProvider;

    Provider<PlaybackAvailabilityViewModel> playbackAvailabilityViewModelProvider;

    Provider<PlaybackSettingsViewModel> playbackSettingsViewModelProvider;

    /**
     * Provider id 26; PlayerViewModel takes 54 arguments, the application context first and the
     * SavedStateHandle last.
     */
    Provider<PlayerViewModel> playerViewModelProvider;

    Provider<PluginViewModel> pluginViewModelProvider;

    /**
     * Provider id 28; its view model depends on nothing but a new PosterOptionsController.
     */
    Provider<PosterOptionsViewModel> posterOptionsViewModelProvider;

    Provider<ProfileSelectionViewModel> profileSelectionViewModelProvider;

    Provider<ProfileSettingsViewModel> profileSettingsViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<ServerCatalogViewModel> serverCatalogViewModelProvider;

    Provider<ServerConnectionViewModel> serverConnectionViewModelProvider;

    Provider<SimklSettingsViewModel> simklSettingsViewModelProvider;

    /**
     * Provider id 35; StreamScreenViewModel takes 26 arguments, context first and handle last.
     */
    Provider<StreamScreenViewModel> streamScreenViewModelProvider;

    Provider<SubtitleFontsViewModel> subtitleFontsViewModelProvider;

    Provider<SupportersContributorsViewModel> supportersContributorsViewModelProvider;

    Provider<ThemeSettingsViewModel> themeSettingsViewModelProvider;

    Provider<TmdbEntityBrowseViewModel> tmdbEntityBrowseViewModelProvider;

    Provider<TmdbSettingsViewModel> tmdbSettingsViewModelProvider;

    Provider<TrackingSettingsViewModel> trackingSettingsViewModelProvider;

    Provider<TraktViewModel> traktViewModelProvider;

    /**
     * Provider id 43, the last one; UpdateViewModel needs only the context and the base
     * OkHttpClient.
     */
    Provider<UpdateViewModel> updateViewModelProvider;

    /**
     * The ancestor fields must be assigned before initialize runs, because the SwitchingProvider
     * constructors there read singletonCImpl and activityRetainedCImpl. Calling initialize first
     * would give every provider null ancestors, and each get() would then throw
     * NullPointerException.
     */
    ViewModelCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      // Stored before initialize as well; the providers reach it through viewModelCImpl only when
      // get() runs.
      this.savedStateHandle = savedStateHandleParam;
      // initialize assigns ids 0 to 24 and initialize2 assigns 25 to 43. Both finish before the
      // constructor returns, so getHiltViewModelMap never reads an unassigned field.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Builds a new controller on every call, so each of the seven view models that take one (cases
     * 6, 14, 18, 22, 28, 31 and 39) gets its own, while the library repository, watch-progress
     * repository and watched-series holder inside are the shared singletons.
     */
    PosterOptionsController posterOptionsController() {
      // All three arguments are cached singletons, so two controllers from separate calls see the
      // same underlying data objects.
      return new PosterOptionsController(singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get());
    }

    // Maps each view model's lazy class key name to its provider.
    ImmutableMap hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder() {
      // Holds the same 44 classes in the same order as ActivityCImpl's key map, but keys come from
      // the BindsModule holders and values are providers. Guava's build() throws
      // IllegalArgumentException on a repeated key.
      return ImmutableMap.builderWithExpectedSize(44).put(AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, accountViewModelProvider).put(AddonManagerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, addonManagerViewModelProvider).put(AdvancedSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, advancedSettingsViewModelProvider).put(AmbientModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ambientModeSettingsViewModelProvider).put(AmbientModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ambientModeViewModelProvider).put(AnimeSkipSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, animeSkipSettingsViewModelProvider).put(CastDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, castDetailViewModelProvider).put(CatalogOrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, catalogOrderViewModelProvider).put(CollectionEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, collectionEditorViewModelProvider).put(CollectionManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, collectionManagementViewModelProvider).put(DebridSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, debridSettingsViewModelProvider).put(DebugSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, debugSettingsViewModelProvider).put(ExperienceModeSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, experienceModeSelectionViewModelProvider).put(ExperienceModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, experienceModeSettingsViewModelProvider).put(FolderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, folderDetailViewModelProvider).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, homeViewModelProvider).put(LayoutSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, layoutSettingsViewModelProvider).put(LibraryServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, libraryServersViewModelProvider).put(LibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, libraryViewModelProvider).put(MDBListSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mDBListSettingsViewModelProvider).put(MdbListTrackerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mdbListTrackerViewModelProvider).put(MediaServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mediaServersViewModelProvider).put(MetaDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, metaDetailsViewModelProvider).put(PartyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, partyViewModelProvider).put(PlaybackAvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playbackAvailabilityViewModelProvider).put(PlaybackSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playbackSettingsViewModelProvider).put(PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playerViewModelProvider).put(PluginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, pluginViewModelProvider).put(PosterOptionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, posterOptionsViewModelProvider).put(ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileSelectionViewModelProvider).put(ProfileSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileSettingsViewModelProvider).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider).put(ServerCatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, serverCatalogViewModelProvider).put(ServerConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, serverConnectionViewModelProvider).put(SimklSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, simklSettingsViewModelProvider).put(StreamScreenViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, streamScreenViewModelProvider).put(SubtitleFontsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, subtitleFontsViewModelProvider).put(SupportersContributorsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, supportersContributorsViewModelProvider).put(ThemeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, themeSettingsViewModelProvider).put(TmdbEntityBrowseViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tmdbEntityBrowseViewModelProvider).put(TmdbSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tmdbSettingsViewModelProvider).put(TrackingSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, trackingSettingsViewModelProvider).put(TraktViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, traktViewModelProvider).put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, updateViewModelProvider).build();
    }

    /**
     * Ids here must match the case labels in SwitchingProvider.get(): id 0 builds AccountViewModel
     * and id 24 builds PlaybackAvailabilityViewModel.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Unlike the fields of SingletonCImpl, none of these is wrapped in DoubleCheck, so this
      // component caches no view model itself.
      this.accountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.addonManagerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.advancedSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.ambientModeSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.ambientModeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.animeSkipSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.castDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.catalogOrderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.collectionEditorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.collectionManagementViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.debridSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.debugSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.experienceModeSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.experienceModeSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.folderDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.layoutSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.libraryServersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.libraryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.mDBListSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.mdbListTrackerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.mediaServersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.metaDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.partyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      // Last id of the first batch; initialize2 resumes at 25 with PlaybackSettingsViewModel, so
      // the two methods together cover 0 to 43 with no gap.
      this.playbackAvailabilityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    /**
     * Second half of the assignments; like initialize, it needs the ancestor fields already set.
     */
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Id 25, the first after the split, continuing the alphabetical order of the map.
      this.playbackSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.playerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.pluginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.posterOptionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.profileSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.profileSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.serverCatalogViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.serverConnectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.simklSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.streamScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
      this.subtitleFontsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 36);
      this.supportersContributorsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 37);
      this.themeSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 38);
      this.tmdbEntityBrowseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 39);
      this.tmdbSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 40);
      this.trackingSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 41);
      this.traktViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 42);
      // Id 43 is the highest; SwitchingProvider.get() throws AssertionError for 44 or above.
      this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 43);
    }

    /**
     * Overrides the view-model component's map accessor that the library's factory consults.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Builds a new map on each call, but the providers inside are this component's fields, so
      // view models from two maps of one component share one SavedStateHandle.
      return LazyClassKeyMap.of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
    }

    /**
     * Companion to the provider map, keyed the same way.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model here is registered for assisted creation, so the map is empty and every view
      // model is found through getHiltViewModelMap.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * One provider class serves every view model, told apart only by id. It keeps the singleton,
     * activity-retained and view-model components so the view model it stands for can draw
     * dependencies from any of the three scopes.
     *
     * A single provider type serves every view model. Each instance is bound to one id, and get()
     * switches on it rather than having one provider class per view model. Every call runs a
     * constructor, so repeated get() calls on one instance return distinct view models. Keeping
     * only one per owner has to happen outside this class.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Every case reads its scoped arguments from here when get() runs.
       */
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      /**
       * Gives access to savedStateHandle and posterOptionsController(), which live on the
       * view-model component, not on the singleton.
       */
      private final ViewModelCImpl viewModelCImpl;

      /**
       * Each provider field gets a distinct id from 0 to 43, given in the order the fields are
       * declared. Reusing or shifting an id makes a provider stand for a different view model than
       * its field's type says.
       *
       * Selects which view model get() builds, from 0 to 43. The ids here follow the view models'
       * simple class names in case-sensitive order, so MDBListSettingsViewModel (19) comes before
       * MdbListTrackerViewModel (20). An id only has meaning together with the number stored when
       * this provider is created. If one side is renumbered without the other, get() silently
       * builds the wrong view model or throws.
       */
      private final int id;

      /**
       * Only the four references are stored; no dependency is resolved until get().
       */
      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * The cast to T is unchecked: if a field's declared type and its id disagree, the mismatch
       * is not caught here, and a ClassCastException appears only where the caller uses the result
       * as the declared type.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // One branch per view model, labelled 0 to 43 in the same order as the provider fields.
        switch (id) {
          case 0: // com.sysalin.tv.ui.screens.account.AccountViewModel
          // AccountViewModel takes 22 arguments, all app-wide singletons except the application
          // context passed last; among them are the Postgrest client and the active
          // ServerConfiguration, both cached when first requested.
          return (T) new AccountViewModel(singletonCImpl.authManagerProvider.get(), singletonCImpl.syncRepositoryImplProvider.get(), singletonCImpl.pluginSyncServiceProvider.get(), singletonCImpl.addonSyncServiceProvider.get(), singletonCImpl.watchProgressSyncServiceProvider.get(), singletonCImpl.librarySyncServiceProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.profileSettingsSyncServiceProvider.get(), singletonCImpl.providerCredentialSyncServiceProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.libraryPreferencesProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.authDiagnosticReportRepositoryProvider.get(), singletonCImpl.provideActiveServerConfigurationProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.sysalin.tv.ui.screens.addon.AddonManagerViewModel
          // Twelve arguments with the context last. The collection and home-catalog sync services
          // and StartupSyncService are the same instances other view models and the application
          // receive.
          return (T) new AddonManagerViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.experienceModeDataStoreProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.collectionSyncServiceProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get(), singletonCImpl.startupSyncServiceProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.tmdbCollectionSourceResolverProvider.get(), singletonCImpl.traktPublicListSourceResolverProvider.get(), singletonCImpl.trackingAddonConsentControllerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel
          // Receives AppRestarter (id 182), shared with ServerConnectionViewModel; the other five
          // arguments are settings and preference stores.
          return (T) new AdvancedSettingsViewModel(singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.deviceLocalPlayerPreferencesProvider.get(), singletonCImpl.sentrySettingsDataStoreProvider.get(), singletonCImpl.imagePerformancePreferencesProvider.get(), singletonCImpl.appRestarterProvider.get());

          case 3: // com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel
          // Shares AmbientModeDataStore (id 183) with AmbientModeViewModel in case 4.
          return (T) new AmbientModeSettingsViewModel(singletonCImpl.ambientModeDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get());

          case 4: // com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel
          // AmbientSlideLoader (id 184) is itself built from addon, server-catalog, catalog,
          // layout, Tmdb settings and MetaPreviewEnricher bindings, so the first
          // AmbientModeViewModel can trigger construction of all of them.
          return (T) new AmbientModeViewModel(singletonCImpl.ambientModeDataStoreProvider.get(), singletonCImpl.ambientSlideLoaderProvider.get());

          case 5: // com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel
          // provideAnimeSkipApiProvider (id 164) sits on the Retrofit of id 165, which uses the
          // base OkHttpClient and the shared Moshi.
          return (T) new AnimeSkipSettingsViewModel(singletonCImpl.animeSkipSettingsDataStoreProvider.get(), singletonCImpl.provideAnimeSkipApiProvider.get());

          case 6: // com.sysalin.tv.ui.screens.cast.CastDetailViewModel
          // Context first and handle last; the PosterOptionsController is a new instance from
          // viewModelCImpl, not a singleton.
          return (T) new CastDetailViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), viewModelCImpl.posterOptionsController(), viewModelCImpl.savedStateHandle);

          case 7: // com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel
          // serverCatalogProvider holds the ServerCatalog (id 53), also read by the home, search,
          // library-servers and server-catalog view models.
          return (T) new CatalogOrderViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get(), singletonCImpl.serverCatalogProvider.get());

          case 8: // com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel
          // Here the handle is the second argument, after the context, unlike the view models that
          // take it last.
          return (T) new CollectionEditorViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle, singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.tmdbCollectionSourceResolverProvider.get(), singletonCImpl.traktPublicListSourceResolverProvider.get(), singletonCImpl.collectionSyncServiceProvider.get());

          case 9: // com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel
          // Shares CollectionsDataStore and CollectionSyncService with the editor and folder view
          // models, so edits in one are visible through the others' objects.
          return (T) new CollectionManagementViewModel(singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.collectionSyncServiceProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel
          // Both debrid APIs (ids 126 and 129) sit on Retrofit instances built over
          // provideDirectDebridOkHttpClient (id 128), which itself derives from the base client.
          return (T) new DebridSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideTorboxApiProvider.get(), singletonCImpl.providePremiumizeApiProvider.get());

          case 11: // com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel
          // Seven arguments ending with the context; AuthManager is the shared instance also
          // injected into MainActivity.
          return (T) new DebugSettingsViewModel(singletonCImpl.debugSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.themeDataStoreProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.libraryPreferencesProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel
          // Reads the same ExperienceModeDataStore (id 133) as ExperienceModeSettingsViewModel and
          // MainActivity.
          return (T) new ExperienceModeSelectionViewModel(singletonCImpl.experienceModeDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

          case 13: // com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel
          return (T) new ExperienceModeSettingsViewModel(singletonCImpl.experienceModeDataStoreProvider.get());

          case 14: // com.sysalin.tv.ui.screens.collection.FolderDetailViewModel
          // Handle second and PosterOptionsController last, with 15 singleton bindings between
          // them, among them both Tmdb services and the two collection source resolvers.
          return (T) new FolderDetailViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle, singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.catalogRepositoryImplProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.tmdbCollectionSourceResolverProvider.get(), singletonCImpl.traktPublicListSourceResolverProvider.get(), viewModelCImpl.posterOptionsController());

          case 15: // com.sysalin.tv.ui.screens.home.HomeViewModel
          // EpisodeShuffle (id 158) and EpisodeShuffleStore (id 157) are separate bindings; the
          // former has no inputs and is cached once for the whole process.
          return (T) new HomeViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.startupSyncServiceProvider.get(), singletonCImpl.catalogRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.episodeShuffleStoreProvider.get(), singletonCImpl.episodeShuffleProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.authSessionNoticeDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.imdbEpisodeRatingsRepositoryProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.tvRecommendationManagerProvider.get(), singletonCImpl.serverCatalogProvider.get(), singletonCImpl.metaPreviewEnricherProvider.get());

          case 16: // com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel
          // Eight arguments, context first; the home-catalog sync service is the instance
          // StartupSyncService also holds.
          return (T) new LayoutSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.streamBadgeSettingsDataStoreProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get());

          case 17: // com.sysalin.tv.ui.screens.library.LibraryServersViewModel
          // repositoryProvider is the ServerRepository (id 17), built by MediaServerModule from
          // server persistence, SyncClientIdentity and ProfileDataStore.
          return (T) new LibraryServersViewModel(singletonCImpl.serverCatalogProvider.get(), singletonCImpl.repositoryProvider.get());

          case 18: // com.sysalin.tv.ui.screens.library.LibraryViewModel
          // trackingLibraryProviderRegistryProvider (id 103) wraps the three library providers
          // from setOfTrackingLibraryProvider(), so building this view model first also builds
          // those three.
          return (T) new LibraryViewModel(singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.cloudLibraryRepositoryProvider.get(), singletonCImpl.cloudLibraryPlaybackSessionStoreProvider.get(), singletonCImpl.externalPlaybackTrackerProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.libraryPreferencesProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.trackingLibraryProviderRegistryProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.profileManagerProvider.get(), viewModelCImpl.posterOptionsController(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel
          // Two separate MdbList stacks meet here: provideMDBListApiProvider is the Retrofit-based
          // MDBListApi (id 189), while authStoreProvider is the MdbListAuthStore (id 15) that the
          // MdbListModule bindings share.
          return (T) new MDBListSettingsViewModel(singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.provideMDBListApiProvider.get(), singletonCImpl.authStoreProvider.get());

          case 20: // com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel
          // authProvider, syncRepositoryProvider and libraryProvider are MdbListAuthRepository (id
          // 48), MdbListSyncRepository (id 43) and MdbListLibraryService (id 105), not the
          // app-wide auth or library objects.
          return (T) new MdbListTrackerViewModel(singletonCImpl.authProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.syncRepositoryProvider.get(), singletonCImpl.libraryProvider.get(), singletonCImpl.profileManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // com.sysalin.tv.ui.screens.settings.MediaServersViewModel
          // Its only argument is the ServerRepository also used by LibraryServersViewModel and
          // PlaybackAvailabilityViewModel.
          return (T) new MediaServersViewModel(singletonCImpl.repositoryProvider.get());

          case 22: // com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel
          // Ends with posterOptionsController(), the library preferences and providers, and then
          // savedStateHandle. The handle is the last parameter, as in cases 6, 26, 35 and 39.
          return (T) new MetaDetailsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbCollectionSourceResolverProvider.get(), singletonCImpl.imdbEpisodeRatingsRepositoryProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.traktCommentsServiceProvider.get(), singletonCImpl.traktRelatedServiceProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.simklRelatedServiceProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.episodeShuffleStoreProvider.get(), singletonCImpl.episodeShuffleProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.metaDetailsSessionStateProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), viewModelCImpl.posterOptionsController(), singletonCImpl.libraryPreferencesProvider.get(), singletonCImpl.trackingLibraryProviderRegistryProvider.get(), viewModelCImpl.savedStateHandle);

          case 23: // com.sysalin.tv.ui.screens.party.PartyViewModel
          // Its only argument is the shared PartyRepository (id 175).
          return (T) new PartyViewModel(singletonCImpl.partyRepositoryProvider.get());

          case 24: // com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel
          // Mixes addon sources (repository, plugin store, meta repository) with media-server
          // sources (ServerRepository and ServerStreams, id 131).
          return (T) new PlaybackAvailabilityViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.pluginDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.repositoryProvider.get(), singletonCImpl.serverStreamsProvider.get());

          case 25: // com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel
          // Takes both TorrentSettings (id 173) and the TorrentService (id 172) built from it;
          // both are process-wide.
          return (T) new PlaybackSettingsViewModel(singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.deviceLocalPlayerPreferencesProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.provideTorrentSettingsProvider.get(), singletonCImpl.provideTorrentServiceProvider.get());

          case 26: // com.sysalin.tv.ui.screens.player.PlayerViewModel
          // The StreamRepository and SubtitleRepository arguments come from the cached interface
          // bindings, not from the unscoped implementation providers, so this view model shares
          // them with StreamScreenViewModel.
          return (T) new PlayerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.bindStreamRepositoryProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.bindSubtitleRepositoryProvider.get(), singletonCImpl.parentalGuideRepositoryProvider.get(), singletonCImpl.trackingScrobbleCoordinatorProvider.get(), singletonCImpl.addonEventDispatcherProvider.get(), singletonCImpl.traktEpisodeMappingServiceProvider.get(), singletonCImpl.skipIntroRepositoryProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.deviceLocalPlayerPreferencesProvider.get(), singletonCImpl.streamLinkCacheDataStoreProvider.get(), singletonCImpl.streamBadgeSettingsDataStoreProvider.get(), singletonCImpl.bingeGroupCacheDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.episodeShufflePlaybackProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.trackPreferenceDataStoreProvider.get(), singletonCImpl.audioDelayRouteDataStoreProvider.get(), singletonCImpl.provideTorrentServiceProvider.get(), singletonCImpl.provideTorrentSettingsProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.mDBListRepositoryProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.trailerPlayerPoolProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get(), singletonCImpl.traktRelatedServiceProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.simklRelatedServiceProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.directDebridResolverProvider.get(), singletonCImpl.youTubeStreamResolverProvider.get(), singletonCImpl.directDebridStreamPreparerProvider.get(), singletonCImpl.cloudLibraryRepositoryProvider.get(), singletonCImpl.cloudLibraryPlaybackProgressStoreProvider.get(), singletonCImpl.cloudLibraryPlaybackSessionStoreProvider.get(), singletonCImpl.streamBadgePresentationProvider.get(), singletonCImpl.playbackIssueReportRepositoryProvider.get(), singletonCImpl.externalPlaybackTrackerProvider.get(), singletonCImpl.subtitleFileCacheProvider.get(), singletonCImpl.tvRecommendationManagerProvider.get(), singletonCImpl.serverPlaybackProvider.get(), singletonCImpl.serverStreamsProvider.get(), singletonCImpl.partyRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), viewModelCImpl.savedStateHandle);

          case 27: // com.sysalin.tv.ui.screens.plugin.PluginViewModel
          // PluginManager (id 90) comes from PluginModule with no inputs and is cached once.
          return (T) new PluginViewModel(singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 28: // com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel
          // Its only dependency is a new PosterOptionsController, so each PosterOptionsViewModel
          // holds a controller no other view model shares.
          return (T) new PosterOptionsViewModel(viewModelCImpl.posterOptionsController());

          case 29: // com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel
          // Eight arguments; the avatar and profile-background repositories are the same instances
          // injected into MainActivity.
          return (T) new ProfileSelectionViewModel(singletonCImpl.profileManagerProvider.get(), singletonCImpl.profileSyncServiceProvider.get(), singletonCImpl.profileSettingsSyncServiceProvider.get(), singletonCImpl.avatarRepositoryProvider.get(), singletonCImpl.profileBackgroundRepositoryProvider.get(), singletonCImpl.memberAccessRepositoryProvider.get(), singletonCImpl.profileLockStateDataStoreProvider.get(), singletonCImpl.themeDataStoreProvider.get());

          case 30: // com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel
          // Shares ProfileManager and ProfileSyncService with ProfileSelectionViewModel.
          return (T) new ProfileSettingsViewModel(singletonCImpl.profileManagerProvider.get(), singletonCImpl.profileSyncServiceProvider.get());

          case 31: // com.sysalin.tv.ui.screens.search.SearchViewModel
          // Eleven arguments with the PosterOptionsController ninth and the context last; no
          // SavedStateHandle.
          return (T) new SearchViewModel(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.catalogRepositoryImplProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.discoverSelectionDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.searchHistoryDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), viewModelCImpl.posterOptionsController(), singletonCImpl.serverCatalogProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // com.sysalin.tv.ui.screens.ServerCatalogViewModel
          // The handle comes first here, followed by the shared ServerCatalog.
          return (T) new ServerCatalogViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.serverCatalogProvider.get());

          case 33: // com.sysalin.tv.ui.screens.account.ServerConnectionViewModel
          // Reads both ServerConfigurationStore (id 5) and the active ServerConfiguration (id 4).
          // The latter is cached when first requested, so writes to the store after that do not
          // change which instance is passed here.
          return (T) new ServerConnectionViewModel(singletonCImpl.serverDiscoveryServiceProvider.get(), singletonCImpl.serverConfigurationStoreProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.appRestarterProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideActiveServerConfigurationProvider.get());

          case 34: // com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel
          // Shares SimklAuthRepository and SimklSyncRepository with the tracking settings and
          // detail view models.
          return (T) new SimklSettingsViewModel(singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // com.sysalin.tv.ui.screens.stream.StreamScreenViewModel
          // Shares the debrid resolver, stream preparer, YouTubeStreamResolver and stream badge
          // presentation singletons with PlayerViewModel.
          return (T) new StreamScreenViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindStreamRepositoryProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.streamLinkCacheDataStoreProvider.get(), singletonCImpl.streamBadgePresentationProvider.get(), singletonCImpl.streamBadgeSettingsDataStoreProvider.get(), singletonCImpl.bingeGroupCacheDataStoreProvider.get(), singletonCImpl.provideTorrentSettingsProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.trackingScrobbleCoordinatorProvider.get(), singletonCImpl.directDebridResolverProvider.get(), singletonCImpl.directDebridStreamPreparerProvider.get(), singletonCImpl.debridStreamPresentationProvider.get(), singletonCImpl.youTubeStreamResolverProvider.get(), singletonCImpl.externalPlaybackTrackerProvider.get(), singletonCImpl.bindSubtitleRepositoryProvider.get(), singletonCImpl.subtitleFileCacheProvider.get(), singletonCImpl.provideTorrentServiceProvider.get(), singletonCImpl.serverStreamsProvider.get(), singletonCImpl.serverPlaybackProvider.get(), singletonCImpl.partyRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), viewModelCImpl.savedStateHandle);

          case 36: // com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel
          // Only the context and PlayerSettingsDataStore.
          return (T) new SubtitleFontsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.playerSettingsDataStoreProvider.get());

          case 37: // com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel
          // Four repositories after the context; SponsorsRepository (id 234) is built with no
          // arguments.
          return (T) new SupportersContributorsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.supportersRepositoryProvider.get(), singletonCImpl.sponsorsRepositoryProvider.get(), singletonCImpl.gitHubContributorsRepositoryProvider.get(), singletonCImpl.membershipOverviewRepositoryProvider.get());

          case 38: // com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel
          // AppIconManager (id 241) is built only from the application context.
          return (T) new ThemeSettingsViewModel(singletonCImpl.themeDataStoreProvider.get(), singletonCImpl.memberAccessRepositoryProvider.get(), singletonCImpl.appIconManagerProvider.get());

          case 39: // com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel
          // Same argument shape as CastDetailViewModel in case 6: context first, then singletons,
          // PosterOptionsController and the handle last.
          return (T) new TmdbEntityBrowseViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), viewModelCImpl.posterOptionsController(), viewModelCImpl.savedStateHandle);

          case 40: // com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel
          // ContinueWatchingEnrichmentCache here is the same cache StartupSyncService and
          // ProfileSettingsSyncService hold.
          return (T) new TmdbSettingsViewModel(singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.trailerServiceProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get());

          case 41: // com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel
          // authStoreProvider is the MdbListAuthStore, passed alongside the Trakt auth data store
          // and SimklAuthRepository.
          return (T) new TrackingSettingsViewModel(singletonCImpl.trackingSourceControllerProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 42: // com.sysalin.tv.ui.screens.settings.TraktViewModel
          // TraktAuthService and TraktProgressService are the singletons the tracking chain also
          // uses.
          return (T) new TraktViewModel(singletonCImpl.traktAuthServiceProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.traktProgressServiceProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 43: // com.sysalin.tv.updater.UpdateViewModel
          // UpdateViewModel gets the base OkHttpClient (id 7) directly rather than a Retrofit
          // instance.
          return (T) new UpdateViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get());

          // Reached for any id outside 0 to 43; an id of 44, for example, throws AssertionError
          // carrying 44.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component kept across activity recreation. Its single binding is the
   * ActivityRetainedLifecycle, and it creates the activity builders that carry it downward.
   */
  private static final class ActivityRetainedCImpl extends SysalinApplication_HiltComponents.ActivityRetainedC {
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private final SingletonCImpl singletonCImpl;

    /**
     * Package-private and set once in initialize; null before that.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      // Assigned before initialize because the provider created there takes this field's value.
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck caches the first lifecycle, so getActivityRetainedLifecycle() returns one
      // instance for the life of this retained component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call yields a new ActivityCBuilder bound to this retained component, so successive
      // activities share it.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Builds the lifecycle on the first call and returns the cached one afterwards.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Serves a single binding, id 0; any other id throws AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // The lifecycle comes from a static factory with no inputs.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component. It keeps only the singleton ancestor and declares no bindings of its own
   * here.
   */
  private static final class ServiceCImpl extends SysalinApplication_HiltComponents.ServiceC {
    private final ServiceCImpl serviceCImpl = this;

    private final SingletonCImpl singletonCImpl;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * Singleton-scope holder with one Provider field per binding. Several fields share a type: three
   * Provider<OkHttpClient> and four Provider<Retrofit>. A consumer gets the right instance only
   * through the specific field, because the type alone does not say which binding is meant.
   *
   * Provider fields have no modifier, so they are package-private and visible to other classes in
   * com.sysalin.tv. They have no initializer and stay null until set during construction.
   *
   * Each singleton binding gets one provider field here. The initialize methods assign those
   * fields once, each as a DoubleCheck wrapper around a SwitchingProvider tagged with a distinct
   * number.
   *
   * Every Provider field stays null until its initializeN method has run, so none of them may be
   * read before initialization completes.
   *
   * One instance serves the whole application. Each Provider field is assigned once by the
   * initialize methods and then read by SwitchingProvider, the entry points below and the child
   * component builders.
   *
   * The component implementation. Its provider fields are what each case below calls get() on.
   *
   * The singleton component holds the application-wide providers that every child component reads
   * through its singletonCImpl field.
   */
  private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {
    /**
     * Read on every get() of a case that needs a Context, for example case 5. It is assigned
     * before the initialize methods run.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Final self-reference to this same instance.
     *
     * Every SwitchingProvider receives this reference instead of the providers it may depend
     * on. It can reach other bindings only through this instance's fields, not through values
     * captured when it was built.
     *
     * Passed to every SwitchingProvider so each one resolves its dependencies against this
     * same component instance rather than against a copy.
     *
     * Field initializers run before the constructor body, so this reference is set before any
     * initialize method hands it to a SwitchingProvider or builder.
     *
     * Self-reference, so code can pass this component under the same name used everywhere else
     * in the class.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Id 11, built from the context alone. Most per-profile stores take it together with
     * ProfileManager, so the first of them to be requested builds both.
     */
    Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider;

    /**
     * Id 12, distinct from the factory above. It also feeds the MdbList auth store,
     * ServerRepository and AndroidSimklAuthStorage.
     */
    Provider<ProfileDataStore> profileDataStoreProvider;

    Provider<AddonPreferences> addonPreferencesProvider;

    /**
     * Id 185; reads the addon API, layout preferences and ServerCatalog.
     */
    Provider<CatalogRepositoryImpl> catalogRepositoryImplProvider;

    Provider<AddonEventDispatcher> addonEventDispatcherProvider;

    Provider<AddonSyncService> addonSyncServiceProvider;

    /**
     * Id 35. The addonRepository() accessor and MainActivity both read this field, so callers
     * using the AddonRepository interface and the implementation type get one object.
     */
    Provider<AddonRepositoryImpl> addonRepositoryImplProvider;

    Provider<MetaRepositoryImpl> metaRepositoryImplProvider;

    Provider<LibraryPreferences> libraryPreferencesProvider;

    /**
     * Id 102; nine arguments, among them the library sync service, the tracking library registry
     * and AddonEventDispatcher.
     */
    Provider<LibraryRepositoryImpl> libraryRepositoryImplProvider;

    Provider<LibrarySyncService> librarySyncServiceProvider;

    Provider<EpisodeShuffleStore> episodeShuffleStoreProvider;

    /**
     * Id 156; reads the shuffle store, the EpisodeShuffle object, watch progress, watched items
     * and ProfileManager.
     */
    Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider;

    Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider;

    Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider;

    Provider<DebridSettingsDataStore> debridSettingsDataStoreProvider;

    Provider<LocalDebridService> localDebridServiceProvider;

    Provider<LocalDebridAvailabilityService> localDebridAvailabilityServiceProvider;

    Provider<DebridStreamFormatter> debridStreamFormatterProvider;

    /**
     * Id 120; shared by StreamRepositoryImpl and StreamScreenViewModel.
     */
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

    /**
     * Id 187; sits on MdbListRatingsClient (id 188) and feeds MetaPreviewEnricher and several view
     * models.
     */
    Provider<MDBListRepository> mDBListRepositoryProvider;

    /**
     * Id 189, the Retrofit-based MDBListApi, separate from MdbListApiClient at apiProvider.
     */
    Provider<MDBListApi> provideMDBListApiProvider;

    Provider<GitHubContributorsRepository> gitHubContributorsRepositoryProvider;

    Provider<PluginDataStore> pluginDataStoreProvider;

    /**
     * The MdbList auth, library and transport fields use short names that do not mention MdbList,
     * so go by the declared type. For example, authProvider holds MdbListAuthRepository and is
     * separate from authManagerProvider below.
     *
     * Provider of the MdbList auth store. credentialStore() passes its value to the MdbList
     * credential store factory.
     */
    Provider<MdbListAuthStore> authStoreProvider;

    /**
     * Id 48, built by MdbListModule from the MdbList HTTP client, configuration and auth store.
     */
    Provider<MdbListAuthRepository> authProvider;

    Provider<MdbListLibraryService> libraryProvider;

    Provider<MdbListHistoryService> mdbListHistoryServiceProvider;

    Provider<MdbListScrobbleService> mdbListScrobbleServiceProvider;

    Provider<MdbListConfiguration> configurationProvider;

    /**
     * Id 46, built from configurationProvider; the auth repository and API client both talk
     * through it.
     */
    Provider<MdbListHttpClient> httpProvider;

    Provider<MdbListApiClient> apiProvider;

    /**
     * Id 38, built from the context and the base client (id 7). It backs the addon Retrofit (id
     * 37) and SubtitleFileCache (id 226).
     */
    Provider<OkHttpClient> provideAddonPermissiveOkHttpClientProvider;

    /**
     * Interface binding for SimklSyncRemote. It caches the object built by
     * simklApiSyncRemoteProvider (id 69), which is not cached, so only reads through this field
     * return one shared remote.
     */
    Provider<SimklSyncRemote> bindSimklSyncRemoteProvider;

    Provider<AndroidSimklSyncStorage> androidSimklSyncStorageProvider;

    Provider<AndroidSimklAuthStorage> androidSimklAuthStorageProvider;

    Provider<MdbListEpisodeMappingService> mdbListEpisodeMappingServiceProvider;

    Provider<InAppYouTubeExtractor> inAppYouTubeExtractorProvider;

    Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider;

    Provider<ParentalGuideRepository> parentalGuideRepositoryProvider;

    Provider<MetaDetailsSessionState> metaDetailsSessionStateProvider;

    /**
     * Id 4. Computed once from ServerConfigurationStore and then cached; the Supabase client (id
     * 3), AuthManager, PartyRepository and two view models all receive this same object.
     */
    Provider<ServerConfiguration> provideActiveServerConfigurationProvider;

    /**
     * Id 8, built with no inputs, so unlike the Trakt, direct-debrid and addon clients it is not
     * derived from the base OkHttpClient.
     */
    Provider<OkHttpClient> provideCustomServerAuthHttpClientProvider;

    Provider<AuthDiagnosticReportRepository> authDiagnosticReportRepositoryProvider;

    Provider<AddonEpisodeListService> addonEpisodeListServiceProvider;

    /**
     * Id 1; combines Supabase Auth and Postgrest, two OkHttpClients, the session-notice store, the
     * local data reset service, diagnostics and the active configuration.
     */
    Provider<AuthManager> authManagerProvider;

    /**
     * Id 10; receives its own credential-store set and the TV channel manager.
     */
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

    /**
     * Id 28, built from ProfileDataStore, the data-store factory, a credential-store set and the
     * context. Most per-profile stores take it as an argument.
     */
    Provider<ProfileManager> profileManagerProvider;

    Provider<AvatarRepository> avatarRepositoryProvider;

    Provider<MetaPreviewEnricher> metaPreviewEnricherProvider;

    Provider<PlaybackIssueReportRepository> playbackIssueReportRepositoryProvider;

    Provider<PremiumizeCloudLibraryProviderApi> premiumizeCloudLibraryProviderApiProvider;

    Provider<PremiumizeDirectDebridResolver> premiumizeDirectDebridResolverProvider;

    Provider<PremiumizeDirectDownloadFileSelector> premiumizeDirectDownloadFileSelectorProvider;

    /**
     * Id 212; dispatches across the three provider-specific resolvers and LocalDebridService.
     */
    Provider<DirectDebridResolver> directDebridResolverProvider;

    Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider;

    Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider;

    Provider<AmbientSlideLoader> ambientSlideLoaderProvider;

    Provider<IntroDbApi> provideIntroDbApiProvider;

    Provider<AnimeSkipApi> provideAnimeSkipApiProvider;

    Provider<AniSkipApi> provideAniSkipApiProvider;

    Provider<ImdbTapframeApi> provideImdbTapframeApiProvider;

    /**
     * Id 158, a no-argument object cached once for the process.
     */
    Provider<EpisodeShuffle> episodeShuffleProvider;

    Provider<PluginSyncService> pluginSyncServiceProvider;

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

    /**
     * Interface binding read by PlayerViewModel, StreamScreenViewModel and streamRepository(); it
     * caches one StreamRepositoryImpl built through streamRepositoryImplProvider (id 119).
     */
    Provider<StreamRepository> bindStreamRepositoryProvider;

    /**
     * Caches one SubtitleRepositoryImpl (id 204) for PlayerViewModel and StreamScreenViewModel.
     */
    Provider<SubtitleRepository> bindSubtitleRepositoryProvider;

    Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider;

    /**
     * Id 128, derived from the base client. The Torbox, Premiumize and RealDebrid Retrofit
     * instances (ids 127, 130 and 217) are all built over it.
     */
    Provider<OkHttpClient> provideDirectDebridOkHttpClientProvider;

    Provider<MdbListRatingsClient> mdbListRatingsClientProvider;

    Provider<MdbListTrackingProvider> mdbListTrackingProvider;

    Provider<MdbListTrackingLibraryProvider> mdbListTrackingLibraryProvider;

    Provider<MdbListTrackingHistoryWriter> mdbListTrackingHistoryWriterProvider;

    Provider<MdbListTrackingProgressProvider> mdbListTrackingProgressProvider;

    Provider<MdbListTrackingScrobbler> mdbListTrackingScrobblerProvider;

    Provider<AndroidMdbListAuthPersistence> androidMdbListAuthPersistenceProvider;

    Provider<AndroidMdbListSyncStorage> androidMdbListSyncStorageProvider;

    /**
     * Id 13, built with no inputs and cached, so every Retrofit here and each store that takes
     * Moshi share one instance.
     */
    Provider<Moshi> provideMoshiProvider;

    /**
     * Id 7, the base client built from the context. Twelve Retrofit bindings and the Trakt,
     * direct-debrid and addon-permissive clients are built over it.
     */
    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<ServerConfigurationStore> serverConfigurationStoreProvider;

    /**
     * Id 37, the addon Retrofit, built over the addon-permissive client rather than the base one.
     */
    Provider<Retrofit> provideRetrofitProvider;

    /**
     * Id 61, derived from the base client; the Trakt Retrofit (id 60) uses it.
     */
    Provider<OkHttpClient> provideTraktOkHttpClientProvider;

    Provider<Retrofit> provideTraktRetrofitProvider;

    Provider<TraktApi> provideTraktApiProvider;

    Provider<TraktAuthDataStore> traktAuthDataStoreProvider;

    Provider<TraktAuthService> traktAuthServiceProvider;

    Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

    Provider<SimklAnimeIdPreferenceHolder> simklAnimeIdPreferenceHolderProvider;

    Provider<TraktProgressService> traktProgressServiceProvider;

    Provider<Retrofit> provideSeriesGraphRetrofitProvider;

    Provider<SeriesGraphApi> provideSeriesGraphApiProvider;

    Provider<Retrofit> provideMDBListRetrofitProvider;

    /**
     * Id 43, MdbListSyncRepository, built by MdbListModule from sync storage, the auth store, the
     * MdbList API client and ProfileManager.
     */
    Provider<MdbListSyncRepository> syncRepositoryProvider;

    Provider<SimklApiConfiguration> provideSimklApiConfigurationProvider;

    Provider<SimklAuthRepository> simklAuthRepositoryProvider;

    Provider<SyncRepositoryImpl> syncRepositoryImplProvider;

    Provider<TorrentSettings> provideTorrentSettingsProvider;

    Provider<TorrentService> provideTorrentServiceProvider;

    Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider;

    Provider<TraktEpisodeMappingService> traktEpisodeMappingServiceProvider;

    /**
     * Id 91; takes 15 arguments, including both tracking registries, ServerWatched and
     * AddonEventDispatcher.
     */
    Provider<WatchProgressRepositoryImpl> watchProgressRepositoryImplProvider;

    /**
     * Id 25. Both AuthDiagnosticReportApi (id 24) and PlaybackIssueReportApi (id 225) are created
     * from this one Retrofit.
     */
    Provider<Retrofit> providePlaybackReportsRetrofitProvider;

    Provider<PlaybackIssueReportApi> providePlaybackIssueReportApiProvider;

    Provider<Retrofit> provideUniqueContributionsRetrofitProvider;

    /**
     * Id 238, a String built with no inputs; GitHubContributorsRepository receives it next to the
     * API built from its own Retrofit.
     */
    Provider<String> provideUniqueContributionsBaseUrlProvider;

    Provider<UniqueContributionsApi> provideUniqueContributionsApiProvider;

    /**
     * Id 71, built with no inputs, so it is not derived from the base client here.
     */
    Provider<OkHttpClient> provideSimklOkHttpClientProvider;

    Provider<SimklApiClient> provideSimklApiClientProvider;

    Provider<SimklLibraryService> simklLibraryServiceProvider;

    Provider<SubtitleFileCache> subtitleFileCacheProvider;

    Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() on it builds a new SubtitleRepositoryImpl;
     * bindSubtitleRepositoryProvider caches the first one it asks for.
     */
    Provider<SubtitleRepositoryImpl> subtitleRepositoryImplProvider;

    Provider<Retrofit> provideTorboxRetrofitProvider;

    Provider<TorboxApi> provideTorboxApiProvider;

    /**
     * Id 90; shared by StreamRepositoryImpl, StartupSyncService and several view models.
     */
    Provider<PluginManager> providePluginManagerProvider;

    Provider<Retrofit> provideRealDebridRetrofitProvider;

    Provider<RealDebridApi> provideRealDebridApiProvider;

    Provider<Retrofit> providePremiumizeRetrofitProvider;

    Provider<PremiumizeApi> providePremiumizeApiProvider;

    Provider<TorboxDirectDebridResolver> torboxDirectDebridResolverProvider;

    Provider<RealDebridDirectDebridResolver> realDebridDirectDebridResolverProvider;

    Provider<TorboxFileSelector> torboxFileSelectorProvider;

    Provider<RealDebridFileSelector> realDebridFileSelectorProvider;

    Provider<Retrofit> provideTmdbRetrofitProvider;

    Provider<TmdbApi> provideTmdbApiProvider;

    /**
     * Id 56, built from TmdbApi alone, and read by more bindings than any other Tmdb object.
     */
    Provider<TmdbService> tmdbServiceProvider;

    Provider<TrackPreferenceDataStore> trackPreferenceDataStoreProvider;

    Provider<TrailerPlayerPool> trailerPlayerPoolProvider;

    Provider<Retrofit> provideParentalGuideRetrofitProvider;

    Provider<ParentalGuideApi> provideParentalGuideApiProvider;

    /**
     * Id 100; built from TmdbApi and TmdbService.
     */
    Provider<TmdbMetadataService> tmdbMetadataServiceProvider;

    Provider<Retrofit> provideTrailerRetrofitProvider;

    Provider<TrailerApi> provideTrailerApiProvider;

    Provider<TrailerService> trailerServiceProvider;

    Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

    Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider;

    Provider<SimklIdResolver> simklIdResolverProvider;

    Provider<TraktCommentsService> traktCommentsServiceProvider;

    Provider<TraktRelatedService> traktRelatedServiceProvider;

    Provider<TraktScrobbleService> traktScrobbleServiceProvider;

    /**
     * Id 149; wraps TrackingProviderRegistry (id 150).
     */
    Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider;

    Provider<TvChannelPreferences> tvChannelPreferencesProvider;

    Provider<TvRecommendationManager> tvRecommendationManagerProvider;

    Provider<TrackingProgressRefreshCoordinator> trackingProgressRefreshCoordinatorProvider;

    Provider<WatchProgressSyncService> watchProgressSyncServiceProvider;

    Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

    Provider<WatchedItemsSyncService> watchedItemsSyncServiceProvider;

    Provider<TraktLibraryService> traktLibraryServiceProvider;

    Provider<WatchProgressPreferences> watchProgressPreferencesProvider;

    Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider;

    Provider<WatchStateMutationStore> watchStateMutationStoreProvider;

    Provider<StartupSyncPreferences> startupSyncPreferencesProvider;

    Provider<StartupSyncService> startupSyncServiceProvider;

    Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider;

    /**
     * Id 150. This registry and the three below each wrap a three-element set built by the setOf
     * methods at the moment the registry is first requested.
     */
    Provider<TrackingProviderRegistry> trackingProviderRegistryProvider;

    Provider<TrackingProgressProviderRegistry> trackingProgressProviderRegistryProvider;

    Provider<TrackingHistoryWriterRegistry> trackingHistoryWriterRegistryProvider;

    Provider<TrackingLibraryProviderRegistry> trackingLibraryProviderRegistryProvider;

    /**
     * Its value feeds mediaServerCredentialStore(), so the media-server repository doubles as the source of
     * a profile-scoped credential store.
     */
    Provider<ServerRepository> repositoryProvider;

    /**
     * Id 53; reads the context, ServerRepository and AddonRepositoryImpl.
     */
    Provider<ServerCatalog> serverCatalogProvider;

    Provider<ServerWatched> serverWatchedProvider;

    Provider<ServerStreams> serverStreamsProvider;

    Provider<ServerPlayback> serverPlaybackProvider;

    Provider<ServerUserStateProjection> serverUserStateProjectionProvider;

    Provider<ServerMatcher> serverMatcherProvider;

    Provider<ServerDiscoveryService> serverDiscoveryServiceProvider;

    Provider<ThemeDataStore> themeDataStoreProvider;

    /**
     * Id 119 and not wrapped in DoubleCheck: each get() on it builds a new StreamRepositoryImpl
     * with ten arguments. Only bindStreamRepositoryProvider caches one.
     */
    Provider<StreamRepositoryImpl> streamRepositoryImplProvider;

    Provider<StreamBadgePresentation> streamBadgePresentationProvider;

    Provider<SearchHistoryDataStore> searchHistoryDataStoreProvider;

    Provider<TraktTrackingScrobbler> traktTrackingScrobblerProvider;

    Provider<YouTubeStreamResolver> youTubeStreamResolverProvider;

    Provider<SponsorsRepository> sponsorsRepositoryProvider;

    Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider;

    Provider<SkipIntroRepository> skipIntroRepositoryProvider;

    Provider<SyncClientIdentity> syncClientIdentityProvider;

    Provider<SimklRelatedService> simklRelatedServiceProvider;

    Provider<TraktPublicListSourceResolver> traktPublicListSourceResolverProvider;

    Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider;

    /**
     * Id 69 and unscoped: reads through it build a new SimklApiSyncRemote each time, while
     * bindSimklSyncRemoteProvider keeps the first.
     */
    Provider<SimklApiSyncRemote> simklApiSyncRemoteProvider;

    Provider<SimklSyncRepository> simklSyncRepositoryProvider;

    Provider<SimklMutationService> simklMutationServiceProvider;

    Provider<SupportersApi> provideSupportersApiProvider;

    Provider<Retrofit> provideSupportersRetrofitProvider;

    Provider<SupportersRepository> supportersRepositoryProvider;

    /**
     * Id 3, built from the active ServerConfiguration. Auth, Realtime, Postgrest and Storage (ids
     * 2, 177, 6 and 142) are each derived from this one client.
     */
    Provider<SupabaseClient> provideSupabaseClientProvider;

    Provider<Auth> provideSupabaseAuthProvider;

    Provider<Realtime> provideSupabaseRealtimeProvider;

    /**
     * Id 6; the sync services, PartyApi and several repositories share this Postgrest.
     */
    Provider<Postgrest> provideSupabasePostgrestProvider;

    Provider<Storage> provideSupabaseStorageProvider;

    Provider<SupabaseLibrarySyncRemoteDataSource> supabaseLibrarySyncRemoteDataSourceProvider;

    Provider<ProviderCredentialSyncService> providerCredentialSyncServiceProvider;

    Provider<TraktTrackingProgressProvider> traktTrackingProgressProvider;

    Provider<SimklTrackingProgressProvider> simklTrackingProgressProvider;

    Provider<TraktTrackingHistoryWriter> traktTrackingHistoryWriterProvider;

    Provider<SimklTrackingHistoryWriter> simklTrackingHistoryWriterProvider;

    Provider<SimklTrackingScrobbler> simklTrackingScrobblerProvider;

    Provider<TraktTrackingProvider> traktTrackingProvider;

    Provider<SimklTrackingProvider> simklTrackingProvider;

    Provider<TraktTrackingLibraryProvider> traktTrackingLibraryProvider;

    /**
     * Id 242, the highest singleton id; reads ten bindings spanning settings, registries, sync and
     * caches.
     */
    Provider<TrackingSourceController> trackingSourceControllerProvider;

    /**
     * Id 168; reads the debrid settings and TorboxApi.
     */
    Provider<TorboxCloudLibraryProviderApi> torboxCloudLibraryProviderApiProvider;

    /**
     * The module is stored before the initialize calls because provideContext reads this field on
     * every get(). The ten methods only create provider wrappers and none calls get(), so their
     * relative order does not decide what gets built.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // initialize assigns ids 1 to 25, which are AuthManager and every binding it reaches.
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);
      initialize5(applicationContextModuleParam);
      initialize6(applicationContextModuleParam);
      initialize7(applicationContextModuleParam);
      initialize8(applicationContextModuleParam);
      initialize9(applicationContextModuleParam);
      // The last batch assigns ids 222 to 242; once it returns the component is ready for the
      // first get().
      initialize10(applicationContextModuleParam);

    }

    /**
     * Not cached at this level: each call asks MdbListModule for a credential store over the one
     * cached MdbListAuthStore. Within this class it is reached only through
     * setOfProfileScopedCredentialStore().
     */
    @SuppressWarnings("unchecked")
    ProfileScopedCredentialStore credentialStore() {
      // Forces the MdbListAuthStore (id 15) and its persistence and ProfileDataStore into
      // existence if they were not built yet.
      return MdbListModule_CredentialStoreFactory.credentialStore(authStoreProvider.get());
    }

    /**
     * Same pattern on the media-server side: the factory receives the cached ServerRepository (id
     * 17) on every call.
     */
    @SuppressWarnings("unchecked")
    ProfileScopedCredentialStore mediaServerCredentialStore() {
      return MediaServerModule_CredentialStoreFactory.credentialStore(repositoryProvider.get());
    }

    /**
     * Three elements in insertion order: MdbList, media server, then AndroidSimklAuthStorage.
     * ImmutableSet rejects a null element with NullPointerException.
     */
    @SuppressWarnings("unchecked")
    Set<ProfileScopedCredentialStore> setOfProfileScopedCredentialStore(
        ) {
      // A new set is made per call; cases 10 and 28 each call this once, when
      // AccountLocalDataResetService or ProfileManager is first built.
      return ImmutableSet.<ProfileScopedCredentialStore>of(credentialStore(), mediaServerCredentialStore(), androidSimklAuthStorageProvider.get());
    }

    /**
     * A new engine per call. Case 68, the SimklSyncRepository binding, calls it and is cached, so
     * one engine is held there.
     */
    @SuppressWarnings("unchecked")
    SimklSyncEngine simklSyncEngine() {
      // Wraps the cached SimklSyncRemote from the bind field, not the unscoped remote provider.
      return new SimklSyncEngine(bindSimklSyncRemoteProvider.get());
    }

    /**
     * One element per tracking backend, MdbList first. The registry at id 41 receives this set
     * when first built, so later reads of the registry see the same three providers.
     */
    @SuppressWarnings("unchecked")
    Set<TrackingProgressProvider> setOfTrackingProgressProvider(
        ) {
      return ImmutableSet.<TrackingProgressProvider>of(mdbListTrackingProgressProvider.get(), traktTrackingProgressProvider.get(), simklTrackingProgressProvider.get());
    }

    /**
     * Feeds TrackingHistoryWriterRegistry (id 92). The Trakt writer depends on
     * TraktProgressService and the Simkl writer on SimklMutationService.
     */
    @SuppressWarnings("unchecked")
    Set<TrackingHistoryWriter> setOfTrackingHistoryWriter(
        ) {
      return ImmutableSet.<TrackingHistoryWriter>of(mdbListTrackingHistoryWriterProvider.get(), traktTrackingHistoryWriterProvider.get(), simklTrackingHistoryWriterProvider.get());
    }

    /**
     * The third member is SimklLibraryService itself (id 110), placed directly in the
     * TrackingLibraryProvider set; feeds the registry at id 103.
     */
    @SuppressWarnings("unchecked")
    Set<TrackingLibraryProvider> setOfTrackingLibraryProvider() {
      return ImmutableSet.<TrackingLibraryProvider>of(mdbListTrackingLibraryProvider.get(), traktTrackingLibraryProvider.get(), simklLibraryServiceProvider.get());
    }

    /**
     * Each TrackingProvider holds its backend's scrobbler, so building this set for
     * TrackingProviderRegistry (id 150) also builds the three scrobblers.
     */
    @SuppressWarnings("unchecked")
    Set<TrackingProvider> setOfTrackingProvider() {
      return ImmutableSet.<TrackingProvider>of(mdbListTrackingProvider.get(), traktTrackingProvider.get(), simklTrackingProvider.get());
    }

        /**
         * Assigns ids 1 to 25. Dependencies are assigned before dependents, as with the Supabase
         * client before Auth, but correctness does not rest on that order: a SwitchingProvider
         * reads other fields only in get(), and none is called here.
         */
        @SuppressWarnings("unchecked")
        private void initialize(final ApplicationContextModule applicationContextModuleParam) {
            // DoubleCheck wraps each SwitchingProvider, so get() builds once, even when two
            // threads ask at the same time, and returns that object afterwards.
            this.serverConfigurationStoreProvider = DoubleCheck.provider(new SwitchingProvider<ServerConfigurationStore>(singletonCImpl, 5));
            // Id 4 comes second because it reads the store at id 5 assigned just above.
            this.provideActiveServerConfigurationProvider = DoubleCheck.provider(new SwitchingProvider<ServerConfiguration>(singletonCImpl, 4));
            this.provideSupabaseClientProvider = DoubleCheck.provider(new SwitchingProvider<SupabaseClient>(singletonCImpl, 3));
            this.provideSupabaseAuthProvider = DoubleCheck.provider(new SwitchingProvider<Auth>(singletonCImpl, 2));
            this.provideSupabasePostgrestProvider = DoubleCheck.provider(new SwitchingProvider<Postgrest>(singletonCImpl, 6));
            this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 7));
            this.provideCustomServerAuthHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 8));
            this.authSessionNoticeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<AuthSessionNoticeDataStore>(singletonCImpl, 9));
            this.profileDataStoreFactoryProvider = DoubleCheck.provider(new SwitchingProvider<ProfileDataStoreFactory>(singletonCImpl, 11));
            this.provideMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(singletonCImpl, 13));
            this.profileDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<ProfileDataStore>(singletonCImpl, 12));
            this.profileLockStateDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<ProfileLockStateDataStore>(singletonCImpl, 14));
            this.androidMdbListAuthPersistenceProvider = DoubleCheck.provider(new SwitchingProvider<AndroidMdbListAuthPersistence>(singletonCImpl, 16));
            // The MdbList auth store (id 15) follows its persistence (id 16) and ProfileDataStore
            // (id 12).
            this.authStoreProvider = DoubleCheck.provider(new SwitchingProvider<MdbListAuthStore>(singletonCImpl, 15));
            this.androidServerPersistenceProvider = DoubleCheck.provider(new SwitchingProvider<AndroidServerPersistence>(singletonCImpl, 18));
            this.syncClientIdentityProvider = DoubleCheck.provider(new SwitchingProvider<SyncClientIdentity>(singletonCImpl, 19));
            // ServerRepository (id 17) follows the persistence (18) and identity (19) it reads.
            this.repositoryProvider = DoubleCheck.provider(new SwitchingProvider<ServerRepository>(singletonCImpl, 17));
            this.androidSimklAuthStorageProvider = DoubleCheck.provider(new SwitchingProvider<AndroidSimklAuthStorage>(singletonCImpl, 20));
            this.tvChannelPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<TvChannelPreferences>(singletonCImpl, 22));
            this.androidTvChannelManagerProvider = DoubleCheck.provider(new SwitchingProvider<AndroidTvChannelManager>(singletonCImpl, 21));
            // AccountLocalDataResetService (id 10) is assigned after the credential stores and
            // channel manager its case reads.
            this.accountLocalDataResetServiceProvider = DoubleCheck.provider(new SwitchingProvider<AccountLocalDataResetService>(singletonCImpl, 10));
            this.providePlaybackReportsRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 25));
            this.provideAuthDiagnosticReportApiProvider = DoubleCheck.provider(new SwitchingProvider<AuthDiagnosticReportApi>(singletonCImpl, 24));
            this.authDiagnosticReportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthDiagnosticReportRepository>(singletonCImpl, 23));
            // AuthManager is assigned after all 24 bindings it reaches.
            this.authManagerProvider = DoubleCheck.provider(new SwitchingProvider<AuthManager>(singletonCImpl, 1));
        }

        /**
         * Mostly the sync services StartupSyncService reads, the addon stack and the MdbList
         * bindings 43 to 49.
         */
        @SuppressWarnings("unchecked")
        private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
            // ProfileManager (id 28) comes before PluginDataStore (27) and PluginSyncService (26),
            // both of which read it.
            this.profileManagerProvider = DoubleCheck.provider(new SwitchingProvider<ProfileManager>(singletonCImpl, 28));
            this.pluginDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<PluginDataStore>(singletonCImpl, 27));
            this.pluginSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<PluginSyncService>(singletonCImpl, 26));
            this.addonPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AddonPreferences>(singletonCImpl, 30));
            this.addonSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<AddonSyncService>(singletonCImpl, 29));
            this.collectionsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<CollectionsDataStore>(singletonCImpl, 32));
            this.collectionSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<CollectionSyncService>(singletonCImpl, 31));
            this.layoutPreferenceDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<LayoutPreferenceDataStore>(singletonCImpl, 34));
            // Addon network chain: the client at id 38 feeds Retrofit 37, which feeds AddonApi 36,
            // which feeds AddonRepositoryImpl 35 on the following lines.
            this.provideAddonPermissiveOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 38));
            this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 37));
            this.provideAddonApiProvider = DoubleCheck.provider(new SwitchingProvider<AddonApi>(singletonCImpl, 36));
            this.addonRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AddonRepositoryImpl>(singletonCImpl, 35));
            this.homeCatalogSettingsSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<HomeCatalogSettingsSyncService>(singletonCImpl, 33));
            this.watchProgressPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<WatchProgressPreferences>(singletonCImpl, 40));
            this.androidMdbListSyncStorageProvider = DoubleCheck.provider(new SwitchingProvider<AndroidMdbListSyncStorage>(singletonCImpl, 44));
            this.configurationProvider = DoubleCheck.provider(new SwitchingProvider<MdbListConfiguration>(singletonCImpl, 47));
            this.httpProvider = DoubleCheck.provider(new SwitchingProvider<MdbListHttpClient>(singletonCImpl, 46));
            // authProvider (id 48) follows the HTTP client (46) and configuration (47) it reads,
            // and precedes the API client (45) that reads it.
            this.authProvider = DoubleCheck.provider(new SwitchingProvider<MdbListAuthRepository>(singletonCImpl, 48));
            this.apiProvider = DoubleCheck.provider(new SwitchingProvider<MdbListApiClient>(singletonCImpl, 45));
            this.syncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MdbListSyncRepository>(singletonCImpl, 43));
            this.mdbListScrobbleServiceProvider = DoubleCheck.provider(new SwitchingProvider<MdbListScrobbleService>(singletonCImpl, 49));
            this.serverCatalogProvider = DoubleCheck.provider(new SwitchingProvider<ServerCatalog>(singletonCImpl, 53));
            this.metaRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<MetaRepositoryImpl>(singletonCImpl, 52));
            this.addonEpisodeListServiceProvider = DoubleCheck.provider(new SwitchingProvider<AddonEpisodeListService>(singletonCImpl, 51));
            // The Tmdb Retrofit (id 55) is assigned here while the TmdbApi built from it (id 54)
            // is assigned at the start of initialize3; the split has no effect because neither is
            // read until get().
            this.provideTmdbRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 55));
        }

        /**
         * Raw SwitchingProvider constructions begin in this method, so the field's declared type,
         * not a type argument, records what each id yields.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
            this.provideTmdbApiProvider = DoubleCheck.provider(new SwitchingProvider<TmdbApi>(singletonCImpl, 54));
            this.tmdbServiceProvider = DoubleCheck.provider(new SwitchingProvider<TmdbService>(singletonCImpl, 56));
            this.mdbListEpisodeMappingServiceProvider = DoubleCheck.provider(new SwitchingProvider<MdbListEpisodeMappingService>(singletonCImpl, 50));
            this.mdbListTrackingProgressProvider = DoubleCheck.provider(new SwitchingProvider<MdbListTrackingProgressProvider>(singletonCImpl, 42));
            this.provideTraktOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 61));
            this.provideTraktRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 60));
            this.provideTraktApiProvider = DoubleCheck.provider(new SwitchingProvider<TraktApi>(singletonCImpl, 59));
            // Raw type: nothing here checks that id 63 yields a TraktAuthDataStore; only the
            // matching case in get0 makes the field's type hold.
            this.traktAuthDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 63));
            this.traktAuthServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 62));
            this.traktSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 64));
            this.traktEpisodeMappingServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 65));
            this.watchedSeriesStateHolderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 66));
            // TraktProgressService (id 58) is assigned after the Trakt API, auth, settings,
            // episode mapping and watched-series bindings it reads.
            this.traktProgressServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 58));
            this.traktTrackingProgressProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 57));
            this.provideSimklOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 71));
            this.provideSimklApiConfigurationProvider = DoubleCheck.provider(new SwitchingProvider<SimklApiConfiguration>(singletonCImpl, 72));
            this.provideSimklApiClientProvider = DoubleCheck.provider(new SwitchingProvider<SimklApiClient>(singletonCImpl, 70));
            // Two fields from one object: simklApiSyncRemoteProvider keeps the uncached
            // SwitchingProvider for id 69, and bindSimklSyncRemoteProvider caches what it returns.
            // Two get() calls on the first field yield two remotes; the bind field yields one.
            this.bindSimklSyncRemoteProvider = DoubleCheck.provider((Provider) (this.simklApiSyncRemoteProvider = new SwitchingProvider<SimklApiSyncRemote>(singletonCImpl, 69)));
            this.androidSimklSyncStorageProvider = DoubleCheck.provider(new SwitchingProvider<AndroidSimklSyncStorage>(singletonCImpl, 73));
            this.simklAuthRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SimklAuthRepository>(singletonCImpl, 74));
            // SimklSyncRepository (id 68) is assigned after the auth repository and storage it
            // reads, and before SimklTrackingProgressProvider (id 67), which reads it.
            this.simklSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SimklSyncRepository>(singletonCImpl, 68));
            this.simklTrackingProgressProvider = DoubleCheck.provider(new SwitchingProvider<SimklTrackingProgressProvider>(singletonCImpl, 67));
            // The progress registry (id 41) comes after all three providers that
            // setOfTrackingProgressProvider() reads.
            this.trackingProgressProviderRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 41));
            this.watchStateMutationStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 75));
        }

        /**
         * Covers the watch-progress, library and watched-items sync services, the stores the
         * provider-credential sync reads, the tracking history writers and the server matching
         * chain.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
            this.watchProgressSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 39));
            this.supabaseLibrarySyncRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 77));
            this.libraryPreferencesProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 78));
            this.librarySyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 76));
            this.watchedItemsPreferencesProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 80));
            this.watchedItemsSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 79));
            this.debridSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 83));
            this.mDBListSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 84));
            this.animeSkipSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 85));
            // ProviderCredentialSyncService (id 82) follows the three settings stores it syncs.
            this.providerCredentialSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 82));
            this.mediaServerSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 86));
            this.tmdbSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 87));
            this.continueWatchingEnrichmentCacheProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 88));
            // ProfileSettingsSyncService (id 81) follows the credential and media-server sync
            // services it holds.
            this.profileSettingsSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 81));
            this.profileSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 89));
            // PluginManager (id 90) comes from PluginModule with no inputs; cached here, so
            // PlaybackSettingsViewModel, PlayerViewModel and StreamRepositoryImpl share it.
            this.providePluginManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 90));
            this.mdbListHistoryServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 94));
            this.mdbListTrackingHistoryWriterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 93));
            this.traktTrackingHistoryWriterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 95));
            this.simklMutationServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 97));
            this.simklTrackingHistoryWriterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 96));
            // The history writer registry (id 92) follows the three writers its set contains.
            this.trackingHistoryWriterRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 92));
            this.tmdbMetadataServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 100));
            this.serverMatcherProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 99));
            // ServerWatched (98) needs ServerMatcher (99), which needs TmdbMetadataService (100):
            // the three are assigned in reverse id order, dependency first.
            this.serverWatchedProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 98));
        }

        /**
         * Assigns StartupSyncService (id 0) after every one of the 19 providers its case reads,
         * followed by the TV channel and recommendation chain and the debrid presentation chain.
         */
        private void initialize5(final ApplicationContextModule applicationContextModuleParam) {
            addonEventDispatcherProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 101));
            // WatchProgressRepositoryImpl (id 91) takes 15 arguments, including both tracking
            // registries, ServerWatched and the AddonEventDispatcher assigned just above.
            watchProgressRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 91));
            libraryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 105));
            mdbListTrackingScrobblerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 107));
            mdbListTrackingProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 106));
            mdbListTrackingLibraryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 104));
            traktLibraryServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 109));
            traktTrackingLibraryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 108));
            simklLibraryServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 110));
            // The library registry (id 103) follows the MdbList, Trakt and Simkl library providers
            // on the preceding lines.
            trackingLibraryProviderRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 103));
            libraryRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 102));
            startupSyncPreferencesProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 111));
            // Id 0 sits this late because every provider it reads is set first; with lazy reads
            // the position is not required, only that it precedes any get().
            startupSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 0));
            programBuilderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 114));
            tvRecommendationManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 113));
            // AndroidTvChannelSyncService (id 112) follows TvRecommendationManager and
            // ProgramBuilder, which it does not read; its own inputs were assigned in earlier
            // methods.
            androidTvChannelSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 112));
            sentrySettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 115));
            imagePerformancePreferencesProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 116));
            simklAnimeIdPreferenceHolderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 117));
            serverUserStateProjectionProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 118));
            streamBadgeSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 121));
            debridStreamTemplateEngineProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 123));
            debridStreamFormatterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 122));
            // DebridStreamPresentation (120) follows the formatter (122) and template engine (123)
            // it is built over.
            debridStreamPresentationProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 120));
            // The direct-debrid client (id 128) is assigned here; the Retrofit and API bindings
            // built over it follow at the start of initialize6.
            provideDirectDebridOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 128));
        }

        /**
         * Debrid APIs, the stream repository binding, theme and experience stores, member access,
         * avatars and the trailer player pool.
         */
        private void initialize6(final ApplicationContextModule applicationContextModuleParam) {
            provideTorboxRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 127));
            provideTorboxApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 126));
            providePremiumizeRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 130));
            providePremiumizeApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 129));
            // LocalDebridService (125) reads both debrid APIs assigned just above;
            // LocalDebridAvailabilityService (124) on the next line wraps it.
            localDebridServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 125));
            localDebridAvailabilityServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 124));
            serverStreamsProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 131));
            // The stream repository binding wraps the unscoped implementation provider
            bindStreamRepositoryProvider = DoubleCheck.provider((Provider) (streamRepositoryImplProvider = new SwitchingProvider(singletonCImpl,
                    119)));
            // ThemeDataStore (id 132) is the instance MainActivity, DebugSettingsViewModel and
            // ThemeSettingsViewModel share.
            themeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 132));
            experienceModeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 133));
            debugSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 135));
            memberAccessRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 136));
            memberAccessDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 137));
            // MemberAccessRepository (134) combines AuthManager, DebugSettingsDataStore, the
            // remote data source (136) and the local store (137).
            memberAccessRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 134));
            trackingProgressRefreshCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 138));
            deviceSessionRegistrationProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 139));
            appOnboardingDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 140));
            provideSupabaseStorageProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 142));
            memberCatalogStorageProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 143));
            // AvatarRepository (141) reads Postgrest, Storage (142) and MemberCatalogStorage
            // (143).
            avatarRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 141));
            profileBackgroundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 144));
            playerSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 146));
            trailerSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 147));
            // TrailerPlayerPool (145) follows the two settings stores it reads.
            trailerPlayerPoolProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 145));
        }

        /**
         * Tracking providers and scrobblers, episode shuffle, the skip APIs, cloud library and
         * torrent bindings.
         */
        private void initialize7(final ApplicationContextModule applicationContextModuleParam) {
            traktScrobbleServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 153));
            traktTrackingScrobblerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 152));
            traktTrackingProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 151));
            simklTrackingScrobblerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 155));
            simklTrackingProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 154));
            // TrackingProviderRegistry (150) is built from setOfTrackingProvider();
            // TrackingScrobbleCoordinator (149) on the next line wraps it.
            trackingProviderRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 150));
            trackingScrobbleCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 149));
            episodeShuffleStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 157));
            // EpisodeShuffle (158) has no inputs; the cached object is shared by HomeViewModel,
            // MetaDetailsViewModel and EpisodeShufflePlayback.
            episodeShuffleProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 158));
            episodeShufflePlaybackProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 156));
            provideIntroDbRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 161));
            provideIntroDbApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 160));
            provideAniSkipRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 163));
            provideAniSkipApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 162));
            provideAnimeSkipGqlRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 165));
            provideAnimeSkipApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 164));
            simklIdResolverProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 166));
            // SkipIntroRepository (159) reads the three skip APIs above plus SimklIdResolver, the
            // anime-skip settings store and TmdbService.
            skipIntroRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 159));
            torboxCloudLibraryProviderApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 168));
            premiumizeCloudLibraryProviderApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 169));
            // CloudLibraryRepository (167) reads the debrid settings and the two cloud APIs
            // assigned just before it.
            cloudLibraryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 167));
            cloudLibraryPlaybackProgressStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 170));
            cloudLibraryPlaybackSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 171));
            provideTorrentSettingsProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 173));
            // TorrentService (172) is built from the context and the TorrentSettings assigned on
            // the previous line.
            provideTorrentServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 172));
        }

    /**
     * ExternalPlaybackTracker first, then party, sync, source resolvers, ambient, catalog, MDBList
     * ratings and trailer bindings.
     */
    @SuppressWarnings("unchecked")
    private void initialize8(final ApplicationContextModule applicationContextModuleParam) {
      // ExternalPlaybackTracker (148) takes 13 arguments, several assigned in initialize7, for
      // example the cloud library stores and TorrentService.
      this.externalPlaybackTrackerProvider = DoubleCheck.provider(new SwitchingProvider<ExternalPlaybackTracker>(singletonCImpl, 148));
      this.trackingAddonConsentControllerProvider = DoubleCheck.provider(new SwitchingProvider<TrackingAddonConsentController>(singletonCImpl, 174));
      this.partyApiProvider = DoubleCheck.provider(new SwitchingProvider<PartyApi>(singletonCImpl, 176));
      this.provideSupabaseRealtimeProvider = DoubleCheck.provider(new SwitchingProvider<Realtime>(singletonCImpl, 177));
      // PartyRepository (175) needs PartyApi (176) and Realtime (177) from the two lines above,
      // along with the active ServerConfiguration.
      this.partyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PartyRepository>(singletonCImpl, 175));
      this.syncRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SyncRepositoryImpl>(singletonCImpl, 178));
      this.tmdbCollectionSourceResolverProvider = DoubleCheck.provider(new SwitchingProvider<TmdbCollectionSourceResolver>(singletonCImpl, 179));
      this.traktPublicListSourceResolverProvider = DoubleCheck.provider(new SwitchingProvider<TraktPublicListSourceResolver>(singletonCImpl, 180));
      this.deviceLocalPlayerPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<DeviceLocalPlayerPreferences>(singletonCImpl, 181));
      this.appRestarterProvider = DoubleCheck.provider(new SwitchingProvider<AppRestarter>(singletonCImpl, 182));
      this.ambientModeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<AmbientModeDataStore>(singletonCImpl, 183));
      this.catalogRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<CatalogRepositoryImpl>(singletonCImpl, 185));
      this.provideMDBListRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 190));
      this.provideMDBListApiProvider = DoubleCheck.provider(new SwitchingProvider<MDBListApi>(singletonCImpl, 189));
      this.mdbListRatingsClientProvider = DoubleCheck.provider(new SwitchingProvider<MdbListRatingsClient>(singletonCImpl, 188));
      // MDBListRepository (187) sits on MdbListRatingsClient (188), which needs both the Retrofit
      // MDBListApi and MdbListApiClient (id 45); MetaPreviewEnricher (186) and AmbientSlideLoader
      // (184) build on it in turn.
      this.mDBListRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MDBListRepository>(singletonCImpl, 187));
      this.metaPreviewEnricherProvider = DoubleCheck.provider(new SwitchingProvider<MetaPreviewEnricher>(singletonCImpl, 186));
      this.ambientSlideLoaderProvider = DoubleCheck.provider(new SwitchingProvider<AmbientSlideLoader>(singletonCImpl, 184));
      this.provideTrailerRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 193));
      this.provideTrailerApiProvider = DoubleCheck.provider(new SwitchingProvider<TrailerApi>(singletonCImpl, 192));
      this.inAppYouTubeExtractorProvider = DoubleCheck.provider(new SwitchingProvider<InAppYouTubeExtractor>(singletonCImpl, 194));
      // TrailerService (191) reads the trailer API, TmdbApi, the extractor, both Tmdb bindings and
      // the trailer settings.
      this.trailerServiceProvider = DoubleCheck.provider(new SwitchingProvider<TrailerService>(singletonCImpl, 191));
      this.provideImdbTapframeRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 197));
      this.provideImdbTapframeApiProvider = DoubleCheck.provider(new SwitchingProvider<ImdbTapframeApi>(singletonCImpl, 196));
      // The series-graph Retrofit (id 199) is assigned here and its API (id 198) at the start of
      // initialize9.
      this.provideSeriesGraphRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 199));
    }

    /**
     * Detail-screen services, the subtitle binding pair, parental guide, player caches and the
     * debrid resolver tree.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize9(final ApplicationContextModule applicationContextModuleParam) {
      this.provideSeriesGraphApiProvider = DoubleCheck.provider(new SwitchingProvider<SeriesGraphApi>(singletonCImpl, 198));
      // ImdbEpisodeRatingsRepository (195) combines the two APIs at ids 196 and 198.
      this.imdbEpisodeRatingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ImdbEpisodeRatingsRepository>(singletonCImpl, 195));
      this.traktCommentsServiceProvider = DoubleCheck.provider(new SwitchingProvider<TraktCommentsService>(singletonCImpl, 200));
      this.traktRelatedServiceProvider = DoubleCheck.provider(new SwitchingProvider<TraktRelatedService>(singletonCImpl, 201));
      this.simklRelatedServiceProvider = DoubleCheck.provider(new SwitchingProvider<SimklRelatedService>(singletonCImpl, 202));
      this.metaDetailsSessionStateProvider = DoubleCheck.provider(new SwitchingProvider<MetaDetailsSessionState>(singletonCImpl, 203));
      // Left unwrapped: get() on this field builds a new SubtitleRepositoryImpl every time; only
      // the binding on the next line caches.
      this.subtitleRepositoryImplProvider = new SwitchingProvider<SubtitleRepositoryImpl>(singletonCImpl, 204);
      // The implementation binding backs the interface binding through one cached instance.
      this.bindSubtitleRepositoryProvider = DoubleCheck.provider((Provider) subtitleRepositoryImplProvider);
      this.provideParentalGuideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 207));
      this.provideParentalGuideApiProvider = DoubleCheck.provider(new SwitchingProvider<ParentalGuideApi>(singletonCImpl, 206));
      // ParentalGuideRepository (205) follows its API (206) and Retrofit (207).
      this.parentalGuideRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ParentalGuideRepository>(singletonCImpl, 205));
      this.streamLinkCacheDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<StreamLinkCacheDataStore>(singletonCImpl, 208));
      this.bingeGroupCacheDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<BingeGroupCacheDataStore>(singletonCImpl, 209));
      this.trackPreferenceDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<TrackPreferenceDataStore>(singletonCImpl, 210));
      this.audioDelayRouteDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<AudioDelayRouteDataStore>(singletonCImpl, 211));
      this.torboxFileSelectorProvider = DoubleCheck.provider(new SwitchingProvider<TorboxFileSelector>(singletonCImpl, 214));
      this.torboxDirectDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<TorboxDirectDebridResolver>(singletonCImpl, 213));
      this.provideRealDebridRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 217));
      this.provideRealDebridApiProvider = DoubleCheck.provider(new SwitchingProvider<RealDebridApi>(singletonCImpl, 216));
      this.realDebridFileSelectorProvider = DoubleCheck.provider(new SwitchingProvider<RealDebridFileSelector>(singletonCImpl, 218));
      this.realDebridDirectDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<RealDebridDirectDebridResolver>(singletonCImpl, 215));
      this.premiumizeDirectDownloadFileSelectorProvider = DoubleCheck.provider(new SwitchingProvider<PremiumizeDirectDownloadFileSelector>(singletonCImpl, 220));
      this.premiumizeDirectDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<PremiumizeDirectDebridResolver>(singletonCImpl, 219));
      // DirectDebridResolver (212) is assigned after the three provider-specific resolvers and
      // LocalDebridService it reads; each resolver follows its file selector and API.
      this.directDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<DirectDebridResolver>(singletonCImpl, 212));
      // YouTubeStreamResolver (221) is built from InAppYouTubeExtractor (194), the same extractor
      // TrailerService holds.
      this.youTubeStreamResolverProvider = DoubleCheck.provider(new SwitchingProvider<YouTubeStreamResolver>(singletonCImpl, 221));
    }

    /**
     * Stream preparation, report, discovery, supporter, contributor, membership and icon bindings,
     * ids 222 to 242.
     */
    @SuppressWarnings("unchecked")
    private void initialize10(final ApplicationContextModule applicationContextModuleParam) {
      this.directDebridStreamPreparerProvider = DoubleCheck.provider(new SwitchingProvider<DirectDebridStreamPreparer>(singletonCImpl, 222));
      // The diamond takes its type argument from the field, so this is a SwitchingProvider of
      // StreamBadgePresentation for id 223.
      this.streamBadgePresentationProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 223));
      this.providePlaybackIssueReportApiProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackIssueReportApi>(singletonCImpl, 225));
      // Both report APIs reuse the Retrofit at id 25 assigned in initialize.
      this.playbackIssueReportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackIssueReportRepository>(singletonCImpl, 224));
      this.subtitleFileCacheProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 226));
      this.serverPlaybackProvider = DoubleCheck.provider(new SwitchingProvider<ServerPlayback>(singletonCImpl, 227));
      this.discoverSelectionDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DiscoverSelectionDataStore>(singletonCImpl, 228));
      this.searchHistoryDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 229));
      this.serverDiscoveryServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 230));
      this.provideSupportersRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 233));
      this.provideSupportersApiProvider = DoubleCheck.provider(new SwitchingProvider<SupportersApi>(singletonCImpl, 232));
      this.supportersRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 231));
      this.sponsorsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 234));
      this.provideUniqueContributionsRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 237));
      this.provideUniqueContributionsApiProvider = DoubleCheck.provider(new SwitchingProvider<UniqueContributionsApi>(singletonCImpl, 236));
      // Provides a String for the unique-contributions base URL, built with no inputs and cached.
      this.provideUniqueContributionsBaseUrlProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 238));
      this.gitHubContributorsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<GitHubContributorsRepository>(singletonCImpl, 235));
      this.membershipOverviewRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider<MembershipOverviewRemoteDataSource>(singletonCImpl, 240));
      this.membershipOverviewRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MembershipOverviewRepository>(singletonCImpl, 239));
      this.appIconManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppIconManager>(singletonCImpl, 241));
      // Last assignment, id 242, the highest singleton id; get() sends it to get2.
      this.trackingSourceControllerProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 242));
    }

    @Override
    public void injectSysalinApplication(SysalinApplication sysalinApplication) {
      // Delegates; the caller already holds the instance that the injector returns.
      injectSysalinApplication2(sysalinApplication);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // An empty set: no Boolean is contributed under this multibinding.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder per call; each component it builds is a separate retained component sharing
      // this singleton.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // A new builder per call, tied to this singleton.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public AndroidTvChannelSyncService channelSyncService() {
      // Same provider as androidTvChannelSyncService(), so both accessors and the injected
      // application field return one object.
      return androidTvChannelSyncServiceProvider.get();
    }

    @Override
    public AndroidTvChannelManager channelManager() {
      // AndroidTvChannelManager (id 21), built from the context and TvChannelPreferences;
      // AccountLocalDataResetService holds the same instance.
      return androidTvChannelManagerProvider.get();
    }

    @Override
    public AndroidTvChannelSyncService androidTvChannelSyncService() {
      return androidTvChannelSyncServiceProvider.get();
    }

    @Override
    public StreamRepository streamRepository() {
      // Returns the cached interface binding, not streamRepositoryImplProvider, so callers get the
      // one StreamRepositoryImpl the view models also receive.
      return bindStreamRepositoryProvider.get();
    }

    @Override
    public AddonRepository addonRepository() {
      // Returns the implementation provider's cached object under the interface type.
      return addonRepositoryImplProvider.get();
    }

    @Override
    public TmdbSettingsDataStore tmdbSettings() {
      // The same TmdbSettingsDataStore (id 87) the view models and services receive.
      return tmdbSettingsDataStoreProvider.get();
    }

    @Override
    public ContinueWatchingEnrichmentCache cwEnrichmentCache() {
      // The cache (id 88) shared with StartupSyncService, ProfileSettingsSyncService and several
      // view models.
      return continueWatchingEnrichmentCacheProvider.get();
    }

    @Override
    public ProfileManager profileManager() {
      // The single ProfileManager (id 28) that nearly every per-profile binding holds.
      return profileManagerProvider.get();
    }

    /**
     * Six fields in a fixed order. The first get(), of StartupSyncService, builds it and its 19
     * dependencies during application injection, so later activity injection finds them cached.
     */
    private SysalinApplication injectSysalinApplication2(SysalinApplication instance) {
      SysalinApplication_MembersInjector.injectStartupSyncService(instance, startupSyncServiceProvider.get());
      SysalinApplication_MembersInjector.injectAndroidTvChannelSyncService(instance, androidTvChannelSyncServiceProvider.get());
      // sentrySettingsDataStoreProvider (id 115) and imagePerformancePreferencesProvider (id 116)
      // are built from the context alone.
      SysalinApplication_MembersInjector.injectSentrySettingsDataStore(instance, sentrySettingsDataStoreProvider.get());
      SysalinApplication_MembersInjector.injectImagePerformancePreferences(instance, imagePerformancePreferencesProvider.get());
      SysalinApplication_MembersInjector.injectSimklAnimeIdPreferenceHolder(instance, simklAnimeIdPreferenceHolderProvider.get());
      // ServerUserStateProjection (id 118) reads ServerCatalog, ServerRepository, the
      // watch-progress repository and preferences, watched-items preferences and ProfileManager.
      SysalinApplication_MembersInjector.injectServerUserStateProjection(instance, serverUserStateProjectionProvider.get());
      return instance;
    }

    /**
     * One Provider class covers many bindings, and the id chooses which one. The component
     * reference lets a binding reach other bindings through the component's provider fields.
     *
     * One provider class serves many bindings by switching on an integer id. Adding a binding
     * means adding an id and a case, not a new class.
     *
     * One provider class serves many bindings. The numeric id, fixed at construction, decides what
     * get() builds, so ids must stay unique and must match the case labels below.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Read when get() runs, so a provider created in initialize can depend on fields assigned
       * later, in initialize10.
       */
      private final SingletonCImpl singletonCImpl;

      /**
       * Set once in the constructor, so a provider never changes which binding it serves. The ids
       * shown are distinct across fields.
       *
       * Fixed at construction, so each instance always produces the same binding.
       */
      private final int id;

      /**
       * Stores the component and id only; nothing is resolved until get().
       */
      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

            // Builds the singleton-scoped object whose binding id is in the range 0..99.
            @SuppressWarnings("unchecked")
            private T get0() {
                // Ids 0 to 99; each branch constructs its object or calls a module's static
                // factory with arguments read from the component.
                switch (id) {
                    case 0: // com.sysalin.tv.core.sync.StartupSyncService 
                    // 19 arguments, all cached singletons. SysalinApplication and MainActivity
                    // both inject it, so the first injection builds every sync service listed
                    // here.
                    return (T) new StartupSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.pluginSyncServiceProvider.get(), singletonCImpl.addonSyncServiceProvider.get(), singletonCImpl.collectionSyncServiceProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get(), singletonCImpl.watchProgressSyncServiceProvider.get(), singletonCImpl.librarySyncServiceProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.profileSettingsSyncServiceProvider.get(), singletonCImpl.providerCredentialSyncServiceProvider.get(), singletonCImpl.profileSyncServiceProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.startupSyncPreferencesProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get());

                    case 1: // com.sysalin.tv.core.auth.AuthManager 
                    // AuthManager needs two different OkHttpClients, the base one (id 7) and the
                    // custom server auth client (id 8), plus Supabase Auth and Postgrest derived
                    // from one client.
                    return (T) new AuthManager(singletonCImpl.provideSupabaseAuthProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideCustomServerAuthHttpClientProvider.get(), singletonCImpl.authSessionNoticeDataStoreProvider.get(), singletonCImpl.accountLocalDataResetServiceProvider.get(), singletonCImpl.authDiagnosticReportRepositoryProvider.get(), singletonCImpl.provideActiveServerConfigurationProvider.get());

                    case 2:
                    // Auth is taken from the cached SupabaseClient (id 3), so it and Postgrest,
                    // Storage and Realtime belong to the same client.
                    return (T) SupabaseModule_ProvideSupabaseAuthFactory.provideSupabaseAuth(singletonCImpl.provideSupabaseClientProvider.get());

                    case 3:
                    // The client is configured from the active ServerConfiguration (id 4); because
                    // both are cached, the client keeps the configuration read on first use.
                    return (T) SupabaseModule_ProvideSupabaseClientFactory.provideSupabaseClient(singletonCImpl.provideActiveServerConfigurationProvider.get());

                    case 4:
                    // The active configuration is read from ServerConfigurationStore once; later
                    // get() calls on id 4 return that same object.
                    return (T) SupabaseModule_ProvideActiveServerConfigurationFactory.provideActiveServerConfiguration(singletonCImpl.serverConfigurationStoreProvider.get());

                    case 5: // com.sysalin.tv.data.local.ServerConfigurationStore 
                    // Built from the context alone, so it is the root of the Supabase chain.
                    return (T) new ServerConfigurationStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 6:
                    return (T) SupabaseModule_ProvideSupabasePostgrestFactory.provideSupabasePostgrest(singletonCImpl.provideSupabaseClientProvider.get());

                    case 7:
                    // The base client needs the context; every other client here either wraps it
                    // or is built with no inputs.
                    return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 8:
                    // No inputs, so this client is not derived from the base client of id 7.
                    return (T) NetworkModule_ProvideCustomServerAuthHttpClientFactory.provideCustomServerAuthHttpClient();

                    case 9: // com.sysalin.tv.data.local.AuthSessionNoticeDataStore 
                    return (T) new AuthSessionNoticeDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 10: // com.sysalin.tv.core.auth.AccountLocalDataResetService 
                    // Receives its own credential-store set from
                    // setOfProfileScopedCredentialStore(), built at the moment id 10 is first
                    // requested.
                    return (T) new AccountLocalDataResetService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileDataStoreProvider.get(), singletonCImpl.profileLockStateDataStoreProvider.get(), singletonCImpl.setOfProfileScopedCredentialStore(), singletonCImpl.androidTvChannelManagerProvider.get());

                    case 11: // com.sysalin.tv.data.local.ProfileDataStoreFactory 
                    return (T) new ProfileDataStoreFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 12: // com.sysalin.tv.data.local.ProfileDataStore 
                    // ProfileDataStore takes the shared Moshi (id 13).
                    return (T) new ProfileDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMoshiProvider.get());

                    case 13:
                    // No inputs; one Moshi serves the whole graph once cached.
                    return (T) NetworkModule_ProvideMoshiFactory.provideMoshi();

                    case 14: // com.sysalin.tv.data.local.ProfileLockStateDataStore 
                    return (T) new ProfileLockStateDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 15:
                    // The MdbList auth store combines its own persistence (id 16) with
                    // ProfileDataStore.
                    return (T) MdbListModule_AuthStoreFactory.authStore(singletonCImpl.androidMdbListAuthPersistenceProvider.get(), singletonCImpl.profileDataStoreProvider.get());

                    case 16: // com.sysalin.tv.data.mdblist.AndroidMdbListAuthPersistence 
                    return (T) new AndroidMdbListAuthPersistence(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 17:
                    // ServerRepository (id 17) is built from persistence (18), SyncClientIdentity
                    // (19) and ProfileDataStore (12).
                    return (T) MediaServerModule_RepositoryFactory.repository(singletonCImpl.androidServerPersistenceProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.profileDataStoreProvider.get());

                    case 18: // com.sysalin.tv.data.mediaserver.AndroidServerPersistence 
                    return (T) new AndroidServerPersistence(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 19: // com.sysalin.tv.core.sync.SyncClientIdentity 
                    return (T) new SyncClientIdentity(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 20: // com.sysalin.tv.data.simkl.AndroidSimklAuthStorage 
                    // The Simkl auth storage also reads ProfileDataStore, like the MdbList auth
                    // store.
                    return (T) new AndroidSimklAuthStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileDataStoreProvider.get());

                    case 21: // com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager 
                    // The channel manager reads TvChannelPreferences (id 22).
                    return (T) new AndroidTvChannelManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.tvChannelPreferencesProvider.get());

                    case 22: // com.sysalin.tv.core.sync.androidtv.TvChannelPreferences 
                    return (T) new TvChannelPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 23: // com.sysalin.tv.data.repository.AuthDiagnosticReportRepository 
                    // Reads the diagnostics API, Moshi and the context.
                    return (T) new AuthDiagnosticReportRepository(singletonCImpl.provideAuthDiagnosticReportApiProvider.get(), singletonCImpl.provideMoshiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 24:
                    // Uses the playback-reports Retrofit (id 25) rather than a Retrofit of its
                    // own.
                    return (T) NetworkModule_ProvideAuthDiagnosticReportApiFactory.provideAuthDiagnosticReportApi(singletonCImpl.providePlaybackReportsRetrofitProvider.get());

                    case 25:
                    // Built over the base client and the shared Moshi.
                    return (T) NetworkModule_ProvidePlaybackReportsRetrofitFactory.providePlaybackReportsRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 26: // com.sysalin.tv.core.sync.PluginSyncService 
                    // Postgrest, AuthManager, a local store, ProfileManager and
                    // SyncClientIdentity: the same five-part shape as AddonSyncService and
                    // CollectionSyncService.
                    return (T) new PluginSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.pluginDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 27: // com.sysalin.tv.data.local.PluginDataStore 
                    // PluginDataStore reads Moshi, the data-store factory and ProfileManager.
                    return (T) new PluginDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMoshiProvider.get(), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 28: // com.sysalin.tv.core.profile.ProfileManager 
                    // Calls setOfProfileScopedCredentialStore() itself, so the set object differs
                    // from the one passed in case 10.
                    return (T) new ProfileManager(singletonCImpl.profileDataStoreProvider.get(), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.setOfProfileScopedCredentialStore(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 29: // com.sysalin.tv.core.sync.AddonSyncService 
                    return (T) new AddonSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.addonPreferencesProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 30: // com.sysalin.tv.data.local.AddonPreferences 
                    // Built from the data-store factory and ProfileManager only.
                    return (T) new AddonPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 31: // com.sysalin.tv.core.sync.CollectionSyncService 
                    // Same five-part sync shape, over CollectionsDataStore.
                    return (T) new CollectionSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 32: // com.sysalin.tv.data.local.CollectionsDataStore 
                    return (T) new CollectionsDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 33: // com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService 
                    // Seven arguments; reads layout preferences, AddonRepositoryImpl and
                    // CollectionsDataStore.
                    return (T) new HomeCatalogSettingsSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 34: // com.sysalin.tv.data.local.LayoutPreferenceDataStore 
                    return (T) new LayoutPreferenceDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 35: // com.sysalin.tv.data.repository.AddonRepositoryImpl 
                    // Five arguments; its sync service (id 29) and preferences (id 30) are the
                    // same instances AddonSyncService holds.
                    return (T) new AddonRepositoryImpl(singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonPreferencesProvider.get(), singletonCImpl.addonSyncServiceProvider.get(), singletonCImpl.authManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 36:
                    // AddonApi is created from the addon Retrofit at id 37.
                    return (T) NetworkModule_ProvideAddonApiFactory.provideAddonApi(singletonCImpl.provideRetrofitProvider.get());

                    case 37:
                    // The addon Retrofit is built over the addon-permissive client, not the base
                    // client.
                    return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideAddonPermissiveOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 38:
                    // The permissive client takes both the context and the base client.
                    return (T) NetworkModule_ProvideAddonPermissiveOkHttpClientFactory.provideAddonPermissiveOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get());

                    case 39: // com.sysalin.tv.core.sync.WatchProgressSyncService 
                    // Reads the progress registry (id 41), which builds all three tracking
                    // progress providers with it.
                    return (T) new WatchProgressSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.watchStateMutationStoreProvider.get());

                    case 40: // com.sysalin.tv.data.local.WatchProgressPreferences 
                    return (T) new WatchProgressPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 41: // com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry 
                    // Receives a fresh three-element set from setOfTrackingProgressProvider().
                    return (T) new TrackingProgressProviderRegistry(singletonCImpl.setOfTrackingProgressProvider());

                    case 42: // com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider 
                    // Six arguments, all MdbList or profile bindings plus layout preferences.
                    return (T) new MdbListTrackingProgressProvider(singletonCImpl.syncRepositoryProvider.get(), singletonCImpl.mdbListScrobbleServiceProvider.get(), singletonCImpl.mdbListEpisodeMappingServiceProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

                    case 43:
                    // MdbListModule builds the sync repository from storage, the auth store, the
                    // API client (id 45) and ProfileManager.
                    return (T) MdbListModule_SyncRepositoryFactory.syncRepository(singletonCImpl.androidMdbListSyncStorageProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.apiProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 44: // com.sysalin.tv.data.mdblist.AndroidMdbListSyncStorage 
                    return (T) new AndroidMdbListSyncStorage(singletonCImpl.profileDataStoreFactoryProvider.get());

                    case 45:
                    // The MdbList API client combines the HTTP client (46), the auth repository
                    // (48) and the auth store (15).
                    return (T) MdbListModule_ApiFactory.api(singletonCImpl.httpProvider.get(), singletonCImpl.authProvider.get(), singletonCImpl.authStoreProvider.get());

                    case 46:
                    // The HTTP client comes from the configuration at id 47.
                    return (T) MdbListModule_HttpFactory.http(singletonCImpl.configurationProvider.get());

                    case 47:
                    // No inputs; one configuration serves the HTTP client and the auth repository.
                    return (T) MdbListModule_ConfigurationFactory.configuration();

                    case 48:
                    // The auth repository reads the same HTTP client and configuration as the API
                    // client, so both talk through one MdbListHttpClient.
                    return (T) MdbListModule_AuthFactory.auth(singletonCImpl.httpProvider.get(), singletonCImpl.configurationProvider.get(), singletonCImpl.authStoreProvider.get());

                    case 49: // com.sysalin.tv.data.mdblist.MdbListScrobbleService 
                    return (T) new MdbListScrobbleService(singletonCImpl.apiProvider.get(), singletonCImpl.syncRepositoryProvider.get());

                    case 50: // com.sysalin.tv.data.mdblist.MdbListEpisodeMappingService 
                    // Episode mapping combines addon episode lists, TmdbApi and TmdbService.
                    return (T) new MdbListEpisodeMappingService(singletonCImpl.addonEpisodeListServiceProvider.get(), singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.tmdbServiceProvider.get());

                    case 51: // com.sysalin.tv.data.repository.AddonEpisodeListService 
                    // Built from MetaRepositoryImpl only.
                    return (T) new AddonEpisodeListService(singletonCImpl.metaRepositoryImplProvider.get());

                    case 52: // com.sysalin.tv.data.repository.MetaRepositoryImpl 
                    // Reads the context, the addon API, AddonRepositoryImpl and ServerCatalog.
                    return (T) new MetaRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.serverCatalogProvider.get());

                    case 53: // com.sysalin.tv.data.mediaserver.ServerCatalog 
                    // ServerCatalog reads the context, ServerRepository and AddonRepositoryImpl.
                    return (T) new ServerCatalog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.repositoryProvider.get(), singletonCImpl.addonRepositoryImplProvider.get());

                    case 54:
                    // TmdbApi from the Tmdb Retrofit at id 55.
                    return (T) NetworkModule_ProvideTmdbApiFactory.provideTmdbApi(singletonCImpl.provideTmdbRetrofitProvider.get());

                    case 55:
                    // Built over the base client and the shared Moshi.
                    return (T) NetworkModule_ProvideTmdbRetrofitFactory.provideTmdbRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 56: // com.sysalin.tv.core.tmdb.TmdbService 
                    // TmdbService wraps TmdbApi alone.
                    return (T) new TmdbService(singletonCImpl.provideTmdbApiProvider.get());

                    case 57: // com.sysalin.tv.data.repository.TraktTrackingProgressProvider 
                    // Reads TraktProgressService, layout preferences and the Trakt auth data
                    // store.
                    return (T) new TraktTrackingProgressProvider(singletonCImpl.traktProgressServiceProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get());

                    case 58: // com.sysalin.tv.data.repository.TraktProgressService 
                    // Ten arguments, context first, ending with ProfileManager and the
                    // watched-series holder.
                    return (T) new TraktProgressService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.traktEpisodeMappingServiceProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get());

                    case 59:
                    // TraktApi from the Trakt Retrofit at id 60.
                    return (T) NetworkModule_ProvideTraktApiFactory.provideTraktApi(singletonCImpl.provideTraktRetrofitProvider.get());

                    case 60:
                    // This Retrofit uses the Trakt client (id 61), not the base client directly.
                    return (T) NetworkModule_ProvideTraktRetrofitFactory.provideTraktRetrofit(singletonCImpl.provideTraktOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 61:
                    // The Trakt client is derived from the base client.
                    return (T) NetworkModule_ProvideTraktOkHttpClientFactory.provideTraktOkHttpClient(singletonCImpl.provideOkHttpClientProvider.get());

                    case 62: // com.sysalin.tv.data.repository.TraktAuthService 
                    // Reads the context, TraktApi, the Trakt auth data store and the
                    // session-notice store.
                    return (T) new TraktAuthService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.authSessionNoticeDataStoreProvider.get());

                    case 63: // com.sysalin.tv.data.local.TraktAuthDataStore 
                    return (T) new TraktAuthDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 64: // com.sysalin.tv.data.local.TraktSettingsDataStore 
                    return (T) new TraktSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 65: // com.sysalin.tv.data.repository.TraktEpisodeMappingService 
                    // Reads TraktApi, TraktAuthService and AddonEpisodeListService.
                    return (T) new TraktEpisodeMappingService(singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get(), singletonCImpl.addonEpisodeListServiceProvider.get());

                    case 66: // com.sysalin.tv.data.local.WatchedSeriesStateHolder 
                    return (T) new WatchedSeriesStateHolder(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 67: // com.sysalin.tv.data.simkl.SimklTrackingProgressProvider 
                    // Four arguments, the Simkl sync repository and API client among them.
                    return (T) new SimklTrackingProgressProvider(singletonCImpl.simklSyncRepositoryProvider.get(), singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

                    case 68: // com.sysalin.tv.data.simkl.SimklSyncRepository 
                    // SimklSyncRepository gets a new SimklSyncEngine from simklSyncEngine() at
                    // construction; because this binding is cached, that engine is created once.
                    return (T) new SimklSyncRepository(singletonCImpl.simklSyncEngine(), singletonCImpl.androidSimklSyncStorageProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 69: // com.sysalin.tv.data.simkl.SimklApiSyncRemote 
                    // Built through the unscoped simklApiSyncRemoteProvider; the cached copy lives
                    // behind bindSimklSyncRemoteProvider.
                    return (T) new SimklApiSyncRemote(singletonCImpl.provideSimklApiClientProvider.get());

                    case 70:
                    // The Simkl API client uses its own client (71), configuration (72) and
                    // AndroidSimklAuthStorage (20).
                    return (T) NetworkModule_ProvideSimklApiClientFactory.provideSimklApiClient(singletonCImpl.provideSimklOkHttpClientProvider.get(), singletonCImpl.provideSimklApiConfigurationProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get());

                    case 71:
                    // No inputs; not derived from the base client.
                    return (T) NetworkModule_ProvideSimklOkHttpClientFactory.provideSimklOkHttpClient();

                    case 72:
                    // No inputs; also read by SimklAuthRepository and SimklIdResolver.
                    return (T) NetworkModule_ProvideSimklApiConfigurationFactory.provideSimklApiConfiguration();

                    case 73: // com.sysalin.tv.data.simkl.AndroidSimklSyncStorage 
                    return (T) new AndroidSimklSyncStorage(singletonCImpl.profileDataStoreFactoryProvider.get());

                    case 74: // com.sysalin.tv.data.simkl.SimklAuthRepository 
                    // Reads the Simkl API client, configuration and auth storage.
                    return (T) new SimklAuthRepository(singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.provideSimklApiConfigurationProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get());

                    case 75: // com.sysalin.tv.core.sync.WatchStateMutationStore 
                    return (T) new WatchStateMutationStore(singletonCImpl.profileDataStoreFactoryProvider.get());

                    case 76: // com.sysalin.tv.core.sync.LibrarySyncService 
                    // Two arguments: the Supabase library sync data source and LibraryPreferences.
                    return (T) new LibrarySyncService(singletonCImpl.supabaseLibrarySyncRemoteDataSourceProvider.get(), singletonCImpl.libraryPreferencesProvider.get());

                    case 77: // com.sysalin.tv.data.remote.supabase.SupabaseLibrarySyncRemoteDataSource 
                    // Reads AuthManager, Postgrest and SyncClientIdentity.
                    return (T) new SupabaseLibrarySyncRemoteDataSource(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 78: // com.sysalin.tv.data.local.LibraryPreferences 
                    return (T) new LibraryPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 79: // com.sysalin.tv.core.sync.WatchedItemsSyncService 
                    return (T) new WatchedItemsSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.watchStateMutationStoreProvider.get());

                    case 80: // com.sysalin.tv.data.local.WatchedItemsPreferences 
                    return (T) new WatchedItemsPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 81: // com.sysalin.tv.core.sync.ProfileSettingsSyncService 
                    // Ten arguments, among them the provider-credential and media-server sync
                    // services and the enrichment cache.
                    return (T) new ProfileSettingsSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.providerCredentialSyncServiceProvider.get(), singletonCImpl.mediaServerSyncServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get());

                    case 82: // com.sysalin.tv.core.sync.ProviderCredentialSyncService 
                    // Seven arguments: the usual sync shape plus the three settings stores it
                    // carries.
                    return (T) new ProviderCredentialSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.animeSkipSettingsDataStoreProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 83: // com.sysalin.tv.data.local.DebridSettingsDataStore 
                    return (T) new DebridSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 84: // com.sysalin.tv.data.local.MDBListSettingsDataStore 
                    return (T) new MDBListSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 85: // com.sysalin.tv.data.local.AnimeSkipSettingsDataStore 
                    return (T) new AnimeSkipSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 86: // com.sysalin.tv.core.sync.MediaServerSyncService 
                    // Syncs through the ServerRepository at id 17.
                    return (T) new MediaServerSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.repositoryProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 87: // com.sysalin.tv.data.local.TmdbSettingsDataStore 
                    return (T) new TmdbSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 88: // com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache 
                    // Reads the context and ProfileManager.
                    return (T) new ContinueWatchingEnrichmentCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileManagerProvider.get());

                    case 89: // com.sysalin.tv.core.sync.ProfileSyncService 
                    return (T) new ProfileSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 90:
                    // No inputs; whatever PluginModule returns is cached for the process.
                    return (T) PluginModule_ProvidePluginManagerFactory.providePluginManager();

                    case 91: // com.sysalin.tv.data.repository.WatchProgressRepositoryImpl 
                    // 15 arguments; see the field assignment for the bindings it combines.
                    return (T) new WatchProgressRepositoryImpl(singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.watchProgressSyncServiceProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.trackingHistoryWriterRegistryProvider.get(), singletonCImpl.watchStateMutationStoreProvider.get(), singletonCImpl.serverWatchedProvider.get(), singletonCImpl.addonEventDispatcherProvider.get());

                    case 92: // com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry 
                    // Receives a fresh set from setOfTrackingHistoryWriter().
                    return (T) new TrackingHistoryWriterRegistry(singletonCImpl.setOfTrackingHistoryWriter());

                    case 93: // com.sysalin.tv.data.mdblist.MdbListTrackingHistoryWriter 
                    // Reads the MdbList sync repository, history service and episode mapping.
                    return (T) new MdbListTrackingHistoryWriter(singletonCImpl.syncRepositoryProvider.get(), singletonCImpl.mdbListHistoryServiceProvider.get(), singletonCImpl.mdbListEpisodeMappingServiceProvider.get());

                    case 94: // com.sysalin.tv.data.mdblist.MdbListHistoryService 
                    return (T) new MdbListHistoryService(singletonCImpl.apiProvider.get(), singletonCImpl.syncRepositoryProvider.get());

                    case 95: // com.sysalin.tv.data.repository.TraktTrackingHistoryWriter 
                    return (T) new TraktTrackingHistoryWriter(singletonCImpl.traktProgressServiceProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 96: // com.sysalin.tv.data.simkl.SimklTrackingHistoryWriter 
                    return (T) new SimklTrackingHistoryWriter(singletonCImpl.simklMutationServiceProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 97: // com.sysalin.tv.data.simkl.SimklMutationService 
                    return (T) new SimklMutationService(singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get());

                    case 98: // com.sysalin.tv.data.mediaserver.ServerWatched 
                    // Reads the context, ServerRepository, ServerMatcher and ServerCatalog.
                    return (T) new ServerWatched(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.repositoryProvider.get(), singletonCImpl.serverMatcherProvider.get(), singletonCImpl.serverCatalogProvider.get());

                    case 99: // com.sysalin.tv.data.mediaserver.ServerMatcher 
                    // Reads ServerRepository, TmdbService, MetaRepositoryImpl and
                    // TmdbMetadataService.
                    return (T) new ServerMatcher(singletonCImpl.repositoryProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get());

                    // Every id from 0 to 99 has a case, so this is reached only for a negative id:
                    // -5 / 100 is 0 in Java, so id -5 lands here and throws AssertionError(-5).
                    default: throw new AssertionError(id);
                }
            }

      // Builds the singleton-scoped object whose binding id is in the range 100..199.
      @SuppressWarnings("unchecked")
      private T get1() {
        // Ids 100 to 199, one case each.
        switch (id) {
          case 100: // com.sysalin.tv.core.tmdb.TmdbMetadataService
          // Reads TmdbApi and TmdbService.
          return (T) new TmdbMetadataService(singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.tmdbServiceProvider.get());

          case 101: // com.sysalin.tv.data.repository.AddonEventDispatcher
          // AddonEventDispatcher (id 101) reads the AddonApi and AddonRepositoryImpl;
          // LibraryRepositoryImpl, WatchProgressRepositoryImpl, ExternalPlaybackTracker and
          // PlayerViewModel share it.
          return (T) new AddonEventDispatcher(singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonRepositoryImplProvider.get());

          case 102: // com.sysalin.tv.data.repository.LibraryRepositoryImpl
          // Nine arguments, context first, ending with ProfileManager and AddonEventDispatcher.
          return (T) new LibraryRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.libraryPreferencesProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.librarySyncServiceProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.trackingLibraryProviderRegistryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.addonEventDispatcherProvider.get());

          case 103: // com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry
          // Receives a fresh set from setOfTrackingLibraryProvider().
          return (T) new TrackingLibraryProviderRegistry(singletonCImpl.setOfTrackingLibraryProvider());

          case 104: // com.sysalin.tv.data.mdblist.MdbListTrackingLibraryProvider
          // Reads libraryProvider (MdbListLibraryService) and MdbListTrackingProvider.
          return (T) new MdbListTrackingLibraryProvider(singletonCImpl.libraryProvider.get(), singletonCImpl.mdbListTrackingProvider.get());

          case 105:
          // MdbListModule builds the library service from the API client, sync repository, auth
          // store and ProfileManager.
          return (T) MdbListModule_LibraryFactory.library(singletonCImpl.apiProvider.get(), singletonCImpl.syncRepositoryProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 106: // com.sysalin.tv.data.mdblist.MdbListTrackingProvider
          // Holds the MdbList scrobbler at id 107.
          return (T) new MdbListTrackingProvider(singletonCImpl.authStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.mdbListTrackingScrobblerProvider.get());

          case 107: // com.sysalin.tv.data.mdblist.MdbListTrackingScrobbler
          // Reads the auth store, sync repository, scrobble service and episode mapping.
          return (T) new MdbListTrackingScrobbler(singletonCImpl.authStoreProvider.get(), singletonCImpl.syncRepositoryProvider.get(), singletonCImpl.mdbListScrobbleServiceProvider.get(), singletonCImpl.mdbListEpisodeMappingServiceProvider.get());

          case 108: // com.sysalin.tv.data.repository.TraktTrackingLibraryProvider
          // Reads TraktLibraryService and the Trakt auth data store.
          return (T) new TraktTrackingLibraryProvider(singletonCImpl.traktLibraryServiceProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get());

          case 109: // com.sysalin.tv.data.repository.TraktLibraryService
          // Reads the context, TraktApi and TraktAuthService.
          return (T) new TraktLibraryService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get());

          case 110: // com.sysalin.tv.data.simkl.SimklLibraryService
          // Reads the Simkl API client, sync repository, auth storage and ProfileManager.
          return (T) new SimklLibraryService(singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 111: // com.sysalin.tv.data.local.StartupSyncPreferences
          return (T) new StartupSyncPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 112: // com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService
          // Seven arguments, context first, ending with the channel manager.
          return (T) new AndroidTvChannelSyncService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.traktProgressServiceProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.androidTvChannelManagerProvider.get());

          case 113: // com.sysalin.tv.core.recommendations.TvRecommendationManager
          // Reads the context, ProgramBuilder and layout preferences.
          return (T) new TvRecommendationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.programBuilderProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

          case 114: // com.sysalin.tv.core.recommendations.ProgramBuilder
          // Built from the context alone.
          return (T) new ProgramBuilder(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 115: // com.sysalin.tv.data.local.SentrySettingsDataStore
          return (T) new SentrySettingsDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 116: // com.sysalin.tv.data.local.ImagePerformancePreferences
          return (T) new ImagePerformancePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 117: // com.sysalin.tv.data.simkl.SimklAnimeIdPreferenceHolder
          return (T) new SimklAnimeIdPreferenceHolder(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 118: // com.sysalin.tv.data.mediaserver.ServerUserStateProjection
          // Six arguments across server, watch-progress and profile bindings.
          return (T) new ServerUserStateProjection(singletonCImpl.serverCatalogProvider.get(), singletonCImpl.repositoryProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 119: // com.sysalin.tv.data.repository.StreamRepositoryImpl
          // Ten arguments, all cached; this object is cached only through
          // bindStreamRepositoryProvider.
          return (T) new StreamRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.debridStreamPresentationProvider.get(), singletonCImpl.localDebridAvailabilityServiceProvider.get(), singletonCImpl.serverStreamsProvider.get());

          case 120: // com.sysalin.tv.core.debrid.DebridStreamPresentation
          // Reads the debrid settings, stream badge settings and the formatter.
          return (T) new DebridStreamPresentation(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.streamBadgeSettingsDataStoreProvider.get(), singletonCImpl.debridStreamFormatterProvider.get());

          case 121: // com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
          return (T) new StreamBadgeSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 122: // com.sysalin.tv.core.debrid.DebridStreamFormatter
          // DebridStreamTemplateEngine has no inputs; the formatter wraps it and the presentation
          // (120) wraps the formatter.
          return (T) new DebridStreamFormatter(singletonCImpl.debridStreamTemplateEngineProvider.get());

          case 123: // com.sysalin.tv.core.debrid.DebridStreamTemplateEngine
          // No inputs.
          return (T) new DebridStreamTemplateEngine();

          case 124: // com.sysalin.tv.core.debrid.LocalDebridAvailabilityService
          // Reads the debrid settings and LocalDebridService.
          return (T) new LocalDebridAvailabilityService(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.localDebridServiceProvider.get());

          case 125: // com.sysalin.tv.core.debrid.LocalDebridService
          // Reads the debrid settings and both debrid APIs.
          return (T) new LocalDebridService(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideTorboxApiProvider.get(), singletonCImpl.providePremiumizeApiProvider.get());

          case 126:
          // TorboxApi from the Retrofit at id 127.
          return (T) NetworkModule_ProvideTorboxApiFactory.provideTorboxApi(singletonCImpl.provideTorboxRetrofitProvider.get());

          case 127:
          // Built over the direct-debrid client and Moshi.
          return (T) NetworkModule_ProvideTorboxRetrofitFactory.provideTorboxRetrofit(singletonCImpl.provideDirectDebridOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 128:
          // Derived from the base client.
          return (T) NetworkModule_ProvideDirectDebridOkHttpClientFactory.provideDirectDebridOkHttpClient(singletonCImpl.provideOkHttpClientProvider.get());

          case 129:
          // PremiumizeApi from the Retrofit at id 130.
          return (T) NetworkModule_ProvidePremiumizeApiFactory.providePremiumizeApi(singletonCImpl.providePremiumizeRetrofitProvider.get());

          case 130:
          // Also built over the direct-debrid client.
          return (T) NetworkModule_ProvidePremiumizeRetrofitFactory.providePremiumizeRetrofit(singletonCImpl.provideDirectDebridOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 131: // com.sysalin.tv.data.mediaserver.ServerStreams
          // Reads ServerRepository and ServerMatcher.
          return (T) new ServerStreams(singletonCImpl.repositoryProvider.get(), singletonCImpl.serverMatcherProvider.get());

          case 132: // com.sysalin.tv.data.local.ThemeDataStore
          return (T) new ThemeDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 133: // com.sysalin.tv.data.local.ExperienceModeDataStore
          return (T) new ExperienceModeDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 134: // com.sysalin.tv.data.repository.MemberAccessRepository
          // Four arguments; see the field assignment.
          return (T) new MemberAccessRepository(singletonCImpl.authManagerProvider.get(), singletonCImpl.debugSettingsDataStoreProvider.get(), singletonCImpl.memberAccessRemoteDataSourceProvider.get(), singletonCImpl.memberAccessDataStoreProvider.get());

          case 135: // com.sysalin.tv.data.local.DebugSettingsDataStore
          return (T) new DebugSettingsDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 136: // com.sysalin.tv.data.remote.supabase.MemberAccessRemoteDataSource
          return (T) new MemberAccessRemoteDataSource(singletonCImpl.provideSupabasePostgrestProvider.get());

          case 137: // com.sysalin.tv.data.local.MemberAccessDataStore
          return (T) new MemberAccessDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 138: // com.sysalin.tv.core.tracking.TrackingProgressRefreshCoordinator
          // Reads the progress registry, WatchProgressRepositoryImpl and ProfileManager.
          return (T) new TrackingProgressRefreshCoordinator(singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 139: // com.sysalin.tv.core.auth.DeviceSessionRegistration
          // Reads AuthManager, Postgrest and SyncClientIdentity.
          return (T) new DeviceSessionRegistration(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

          case 140: // com.sysalin.tv.data.local.AppOnboardingDataStore
          return (T) new AppOnboardingDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 141: // com.sysalin.tv.data.remote.supabase.AvatarRepository
          // Reads Postgrest, Storage and MemberCatalogStorage.
          return (T) new AvatarRepository(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.provideSupabaseStorageProvider.get(), singletonCImpl.memberCatalogStorageProvider.get());

          case 142:
          // Storage from the one cached SupabaseClient.
          return (T) SupabaseModule_ProvideSupabaseStorageFactory.provideSupabaseStorage(singletonCImpl.provideSupabaseClientProvider.get());

          case 143: // com.sysalin.tv.data.local.MemberCatalogStorage
          return (T) new MemberCatalogStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 144: // com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository
          // Reads the context, Postgrest and Storage.
          return (T) new ProfileBackgroundRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.provideSupabaseStorageProvider.get());

          case 145: // com.sysalin.tv.core.player.TrailerPlayerPool
          // Reads the context and the player and trailer settings stores.
          return (T) new TrailerPlayerPool(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get());

          case 146: // com.sysalin.tv.data.local.PlayerSettingsDataStore
          return (T) new PlayerSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 147: // com.sysalin.tv.data.local.TrailerSettingsDataStore
          return (T) new TrailerSettingsDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 148: // com.sysalin.tv.core.player.ExternalPlaybackTracker
          // 13 arguments, context first and TorrentService last.
          return (T) new ExternalPlaybackTracker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.trackingScrobbleCoordinatorProvider.get(), singletonCImpl.addonEventDispatcherProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.episodeShufflePlaybackProvider.get(), singletonCImpl.playerSettingsDataStoreProvider.get(), singletonCImpl.skipIntroRepositoryProvider.get(), singletonCImpl.cloudLibraryRepositoryProvider.get(), singletonCImpl.cloudLibraryPlaybackProgressStoreProvider.get(), singletonCImpl.cloudLibraryPlaybackSessionStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideTorrentServiceProvider.get());

          case 149: // com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator
          // Wraps TrackingProviderRegistry (id 150).
          return (T) new TrackingScrobbleCoordinator(singletonCImpl.trackingProviderRegistryProvider.get());

          case 150: // com.sysalin.tv.core.tracking.TrackingProviderRegistry
          // Receives a fresh set from setOfTrackingProvider().
          return (T) new TrackingProviderRegistry(singletonCImpl.setOfTrackingProvider());

          case 151: // com.sysalin.tv.data.repository.TraktTrackingProvider
          // Holds the Trakt scrobbler at id 152.
          return (T) new TraktTrackingProvider(singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.traktTrackingScrobblerProvider.get());

          case 152: // com.sysalin.tv.data.repository.TraktTrackingScrobbler
          // Reads the Trakt auth data store, scrobble service and episode mapping.
          return (T) new TraktTrackingScrobbler(singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.traktScrobbleServiceProvider.get(), singletonCImpl.traktEpisodeMappingServiceProvider.get());

          case 153: // com.sysalin.tv.data.repository.TraktScrobbleService
          // Reads the context, TraktApi and TraktAuthService.
          return (T) new TraktScrobbleService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get());

          case 154: // com.sysalin.tv.data.simkl.SimklTrackingProvider
          // Holds the Simkl scrobbler at id 155.
          return (T) new SimklTrackingProvider(singletonCImpl.androidSimklAuthStorageProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.simklTrackingScrobblerProvider.get());

          case 155: // com.sysalin.tv.data.simkl.SimklTrackingScrobbler
          // Reads the Simkl auth storage, sync repository and API client.
          return (T) new SimklTrackingScrobbler(singletonCImpl.androidSimklAuthStorageProvider.get(), singletonCImpl.simklSyncRepositoryProvider.get(), singletonCImpl.provideSimklApiClientProvider.get());

          case 156: // com.sysalin.tv.core.player.EpisodeShufflePlayback
          // Five arguments around the shuffle store and EpisodeShuffle.
          return (T) new EpisodeShufflePlayback(singletonCImpl.episodeShuffleStoreProvider.get(), singletonCImpl.episodeShuffleProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 157: // com.sysalin.tv.data.local.EpisodeShuffleStore
          // Reads the data-store factory, ProfileManager and layout preferences.
          return (T) new EpisodeShuffleStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

          case 158: // com.sysalin.tv.domain.model.EpisodeShuffle
          // No inputs; one EpisodeShuffle for the whole process because the binding is cached.
          return (T) new EpisodeShuffle();

          case 159: // com.sysalin.tv.data.repository.SkipIntroRepository
          // Six arguments; see the field assignment.
          return (T) new SkipIntroRepository(singletonCImpl.provideIntroDbApiProvider.get(), singletonCImpl.provideAniSkipApiProvider.get(), singletonCImpl.provideAnimeSkipApiProvider.get(), singletonCImpl.simklIdResolverProvider.get(), singletonCImpl.animeSkipSettingsDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get());

          case 160:
          // IntroDbApi from its own Retrofit at id 161.
          return (T) NetworkModule_ProvideIntroDbApiFactory.provideIntroDbApi(singletonCImpl.provideIntroDbRetrofitProvider.get());

          case 161:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideIntroDbRetrofitFactory.provideIntroDbRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 162:
          // AniSkipApi from the Retrofit at id 163.
          return (T) NetworkModule_ProvideAniSkipApiFactory.provideAniSkipApi(singletonCImpl.provideAniSkipRetrofitProvider.get());

          case 163:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideAniSkipRetrofitFactory.provideAniSkipRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 164:
          // AnimeSkipApi from the Retrofit at id 165.
          return (T) NetworkModule_ProvideAnimeSkipApiFactory.provideAnimeSkipApi(singletonCImpl.provideAnimeSkipGqlRetrofitProvider.get());

          case 165:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideAnimeSkipGqlRetrofitFactory.provideAnimeSkipGqlRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 166: // com.sysalin.tv.data.repository.SimklIdResolver
          // Reads the base client and the Simkl API configuration.
          return (T) new SimklIdResolver(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideSimklApiConfigurationProvider.get());

          case 167: // com.sysalin.tv.core.cloud.CloudLibraryRepository
          // Reads the debrid settings and the two cloud APIs.
          return (T) new CloudLibraryRepository(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.torboxCloudLibraryProviderApiProvider.get(), singletonCImpl.premiumizeCloudLibraryProviderApiProvider.get());

          case 168: // com.sysalin.tv.core.cloud.TorboxCloudLibraryProviderApi
          // Reads the debrid settings and TorboxApi.
          return (T) new TorboxCloudLibraryProviderApi(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideTorboxApiProvider.get());

          case 169: // com.sysalin.tv.core.cloud.PremiumizeCloudLibraryProviderApi
          // Reads the debrid settings and PremiumizeApi.
          return (T) new PremiumizeCloudLibraryProviderApi(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.providePremiumizeApiProvider.get());

          case 170: // com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore
          // Reads the data-store factory and ProfileManager.
          return (T) new CloudLibraryPlaybackProgressStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 171: // com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore
          // No inputs; its single cached instance is shared by LibraryViewModel, PlayerViewModel
          // and ExternalPlaybackTracker.
          return (T) new CloudLibraryPlaybackSessionStore();

          case 172:
          // Built from the context and TorrentSettings.
          return (T) TorrentModule_ProvideTorrentServiceFactory.provideTorrentService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTorrentSettingsProvider.get());

          case 173:
          // Built from the context alone.
          return (T) TorrentModule_ProvideTorrentSettingsFactory.provideTorrentSettings(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 174: // com.sysalin.tv.data.repository.TrackingAddonConsentController
          // Reads AddonRepositoryImpl only.
          return (T) new TrackingAddonConsentController(singletonCImpl.addonRepositoryImplProvider.get());

          case 175: // com.sysalin.tv.core.party.PartyRepository
          // Seven arguments, ending with the active ServerConfiguration.
          return (T) new PartyRepository(singletonCImpl.partyApiProvider.get(), singletonCImpl.provideSupabaseRealtimeProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.avatarRepositoryProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.provideActiveServerConfigurationProvider.get());

          case 176: // com.sysalin.tv.core.party.PartyApi
          // Reads Postgrest only.
          return (T) new PartyApi(singletonCImpl.provideSupabasePostgrestProvider.get());

          case 177:
          // Realtime from the one cached SupabaseClient.
          return (T) SupabaseModule_ProvideSupabaseRealtimeFactory.provideSupabaseRealtime(singletonCImpl.provideSupabaseClientProvider.get());

          case 178: // com.sysalin.tv.data.repository.SyncRepositoryImpl
          // Reads Postgrest, AuthManager and SyncClientIdentity; AccountViewModel receives it.
          return (T) new SyncRepositoryImpl(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

          case 179: // com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
          // Reads TmdbMetadataService and the Tmdb settings store.
          return (T) new TmdbCollectionSourceResolver(singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get());

          case 180: // com.sysalin.tv.core.trakt.TraktPublicListSourceResolver
          // Reads TraktApi only.
          return (T) new TraktPublicListSourceResolver(singletonCImpl.provideTraktApiProvider.get());

          case 181: // com.sysalin.tv.data.local.DeviceLocalPlayerPreferences
          // Built from the context alone.
          return (T) new DeviceLocalPlayerPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 182: // com.sysalin.tv.core.runtime.AppRestarter
          // Built from the context alone.
          return (T) new AppRestarter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 183: // com.sysalin.tv.data.local.AmbientModeDataStore
          // Reads the data-store factory and ProfileManager.
          return (T) new AmbientModeDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 184: // com.sysalin.tv.ui.screens.ambient.AmbientSlideLoader
          // Seven arguments, context first and MetaPreviewEnricher last.
          return (T) new AmbientSlideLoader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.serverCatalogProvider.get(), singletonCImpl.catalogRepositoryImplProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.metaPreviewEnricherProvider.get());

          case 185: // com.sysalin.tv.data.repository.CatalogRepositoryImpl
          // Reads the context, the addon API, layout preferences and ServerCatalog.
          return (T) new CatalogRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.serverCatalogProvider.get());

          case 186: // com.sysalin.tv.core.tmdb.MetaPreviewEnricher
          // Reads TmdbService, TmdbMetadataService and MDBListRepository.
          return (T) new MetaPreviewEnricher(singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get(), singletonCImpl.mDBListRepositoryProvider.get());

          case 187: // com.sysalin.tv.data.repository.MDBListRepository
          // Reads the ratings client, MDBList settings, TmdbService and the context.
          return (T) new MDBListRepository(singletonCImpl.mdbListRatingsClientProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 188: // com.sysalin.tv.data.mdblist.MdbListRatingsClient
          // Takes two MdbList APIs, the Retrofit-based MDBListApi (id 189) and MdbListApiClient
          // (id 45), plus the auth store and Moshi.
          return (T) new MdbListRatingsClient(singletonCImpl.provideMDBListApiProvider.get(), singletonCImpl.apiProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 189:
          // MDBListApi from the Retrofit at id 190.
          return (T) NetworkModule_ProvideMDBListApiFactory.provideMDBListApi(singletonCImpl.provideMDBListRetrofitProvider.get());

          case 190:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideMDBListRetrofitFactory.provideMDBListRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 191: // com.sysalin.tv.data.trailer.TrailerService
          // Six arguments; see the field assignment.
          return (T) new TrailerService(singletonCImpl.provideTrailerApiProvider.get(), singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.inAppYouTubeExtractorProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.trailerSettingsDataStoreProvider.get());

          case 192:
          // TrailerApi from the Retrofit at id 193.
          return (T) NetworkModule_ProvideTrailerApiFactory.provideTrailerApi(singletonCImpl.provideTrailerRetrofitProvider.get());

          case 193:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideTrailerRetrofitFactory.provideTrailerRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 194: // com.sysalin.tv.data.trailer.InAppYouTubeExtractor
          // Uses the base client; shared by TrailerService and YouTubeStreamResolver.
          return (T) new InAppYouTubeExtractor(singletonCImpl.provideOkHttpClientProvider.get());

          case 195: // com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository
          // Reads the two APIs at ids 196 and 198.
          return (T) new ImdbEpisodeRatingsRepository(singletonCImpl.provideImdbTapframeApiProvider.get(), singletonCImpl.provideSeriesGraphApiProvider.get());

          case 196:
          // ImdbTapframeApi from the Retrofit at id 197.
          return (T) NetworkModule_ProvideImdbTapframeApiFactory.provideImdbTapframeApi(singletonCImpl.provideImdbTapframeRetrofitProvider.get());

          case 197:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideImdbTapframeRetrofitFactory.provideImdbTapframeRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 198:
          // SeriesGraphApi from the Retrofit at id 199.
          return (T) NetworkModule_ProvideSeriesGraphApiFactory.provideSeriesGraphApi(singletonCImpl.provideSeriesGraphRetrofitProvider.get());

          case 199:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideSeriesGraphRetrofitFactory.provideSeriesGraphRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          // Every id from 100 to 199 has a case above, and get() sends only that range here.
          default: throw new AssertionError(id);
        }
      }

      /**
       * Builds bindings 200 to 242; ids from 243 to 299 also arrive through get() and fall to the
       * default.
       */
      @SuppressWarnings("unchecked")
      private T get2() {
        switch (id) {
          case 200: // com.sysalin.tv.data.repository.TraktCommentsService
          // Reads the context, TraktApi and TraktAuthService.
          return (T) new TraktCommentsService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get());

          case 201: // com.sysalin.tv.data.repository.TraktRelatedService
          // Same three arguments as TraktCommentsService.
          return (T) new TraktRelatedService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get());

          case 202: // com.sysalin.tv.data.simkl.SimklRelatedService
          // Reads the Simkl API client and SimklIdResolver.
          return (T) new SimklRelatedService(singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.simklIdResolverProvider.get());

          case 203: // com.sysalin.tv.ui.screens.detail.MetaDetailsSessionState
          // No inputs. MetaDetailsViewModel receives the one cached instance, which the singleton
          // keeps for the process after any single view model is cleared.
          return (T) new MetaDetailsSessionState();

          case 204: // com.sysalin.tv.data.repository.SubtitleRepositoryImpl
          // Reads the context, the addon API and AddonRepositoryImpl.
          return (T) new SubtitleRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonRepositoryImplProvider.get());

          case 205: // com.sysalin.tv.data.repository.ParentalGuideRepository
          // Reads its API at id 206.
          return (T) new ParentalGuideRepository(singletonCImpl.provideParentalGuideApiProvider.get());

          case 206:
          // ParentalGuideApi from the Retrofit at id 207.
          return (T) NetworkModule_ProvideParentalGuideApiFactory.provideParentalGuideApi(singletonCImpl.provideParentalGuideRetrofitProvider.get());

          case 207:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideParentalGuideRetrofitFactory.provideParentalGuideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 208: // com.sysalin.tv.data.local.StreamLinkCacheDataStore
          // Per-profile store: data-store factory and ProfileManager.
          return (T) new StreamLinkCacheDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 209: // com.sysalin.tv.data.local.BingeGroupCacheDataStore
          // Per-profile store: data-store factory and ProfileManager.
          return (T) new BingeGroupCacheDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 210: // com.sysalin.tv.data.local.TrackPreferenceDataStore
          // Per-profile store: data-store factory and ProfileManager.
          return (T) new TrackPreferenceDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 211: // com.sysalin.tv.data.local.AudioDelayRouteDataStore
          // Per-profile store: data-store factory and ProfileManager.
          return (T) new AudioDelayRouteDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 212: // com.sysalin.tv.core.debrid.DirectDebridResolver
          // Five arguments: the debrid settings, the three provider-specific resolvers and
          // LocalDebridService.
          return (T) new DirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.torboxDirectDebridResolverProvider.get(), singletonCImpl.realDebridDirectDebridResolverProvider.get(), singletonCImpl.premiumizeDirectDebridResolverProvider.get(), singletonCImpl.localDebridServiceProvider.get());

          case 213: // com.sysalin.tv.core.debrid.TorboxDirectDebridResolver
          // Reads the debrid settings, TorboxApi and the Torbox file selector.
          return (T) new TorboxDirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideTorboxApiProvider.get(), singletonCImpl.torboxFileSelectorProvider.get());

          case 214: // com.sysalin.tv.core.debrid.TorboxFileSelector
          // No inputs.
          return (T) new TorboxFileSelector();

          case 215: // com.sysalin.tv.core.debrid.RealDebridDirectDebridResolver
          // Reads the debrid settings, RealDebridApi and its file selector.
          return (T) new RealDebridDirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideRealDebridApiProvider.get(), singletonCImpl.realDebridFileSelectorProvider.get());

          case 216:
          // RealDebridApi from the Retrofit at id 217.
          return (T) NetworkModule_ProvideRealDebridApiFactory.provideRealDebridApi(singletonCImpl.provideRealDebridRetrofitProvider.get());

          case 217:
          // Built over the direct-debrid client and Moshi.
          return (T) NetworkModule_ProvideRealDebridRetrofitFactory.provideRealDebridRetrofit(singletonCImpl.provideDirectDebridOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 218: // com.sysalin.tv.core.debrid.RealDebridFileSelector
          // No inputs.
          return (T) new RealDebridFileSelector();

          case 219: // com.sysalin.tv.core.debrid.PremiumizeDirectDebridResolver
          // Reads the debrid settings, PremiumizeApi and its file selector.
          return (T) new PremiumizeDirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.providePremiumizeApiProvider.get(), singletonCImpl.premiumizeDirectDownloadFileSelectorProvider.get());

          case 220: // com.sysalin.tv.core.debrid.PremiumizeDirectDownloadFileSelector
          // No inputs.
          return (T) new PremiumizeDirectDownloadFileSelector();

          case 221: // com.sysalin.tv.core.streams.YouTubeStreamResolver
          // Reads InAppYouTubeExtractor only.
          return (T) new YouTubeStreamResolver(singletonCImpl.inAppYouTubeExtractorProvider.get());

          case 222: // com.sysalin.tv.core.debrid.DirectDebridStreamPreparer
          // Reads the debrid settings and DirectDebridResolver.
          return (T) new DirectDebridStreamPreparer(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.directDebridResolverProvider.get());

          case 223: // com.sysalin.tv.core.streams.StreamBadgePresentation
          // Reads the stream badge settings only.
          return (T) new StreamBadgePresentation(singletonCImpl.streamBadgeSettingsDataStoreProvider.get());

          case 224: // com.sysalin.tv.data.repository.PlaybackIssueReportRepository
          // Reads the API at id 225.
          return (T) new PlaybackIssueReportRepository(singletonCImpl.providePlaybackIssueReportApiProvider.get());

          case 225:
          // Uses the playback-reports Retrofit at id 25, shared with the diagnostics API.
          return (T) NetworkModule_ProvidePlaybackIssueReportApiFactory.providePlaybackIssueReportApi(singletonCImpl.providePlaybackReportsRetrofitProvider.get());

          case 226: // com.sysalin.tv.core.player.SubtitleFileCache
          // Uses the addon-permissive client (id 38) rather than the base one.
          return (T) new SubtitleFileCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonPermissiveOkHttpClientProvider.get());

          case 227: // com.sysalin.tv.data.mediaserver.ServerPlayback
          // Reads ServerRepository only.
          return (T) new ServerPlayback(singletonCImpl.repositoryProvider.get());

          case 228: // com.sysalin.tv.data.local.DiscoverSelectionDataStore
          // Per-profile store: data-store factory and ProfileManager.
          return (T) new DiscoverSelectionDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 229: // com.sysalin.tv.data.local.SearchHistoryDataStore
          // Per-profile store: data-store factory and ProfileManager.
          return (T) new SearchHistoryDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 230: // com.sysalin.tv.data.remote.ServerDiscoveryService
          // No inputs.
          return (T) new ServerDiscoveryService();

          case 231: // com.sysalin.tv.data.repository.SupportersRepository
          // Reads the context and SupportersApi.
          return (T) new SupportersRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSupportersApiProvider.get());

          case 232:
          // SupportersApi from the Retrofit at id 233.
          return (T) NetworkModule_ProvideSupportersApiFactory.provideSupportersApi(singletonCImpl.provideSupportersRetrofitProvider.get());

          case 233:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideSupportersRetrofitFactory.provideSupportersRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 234: // com.sysalin.tv.data.repository.SponsorsRepository
          // No inputs.
          return (T) new SponsorsRepository();

          case 235: // com.sysalin.tv.data.repository.GitHubContributorsRepository
          // Reads the context, the API at id 236 and the base URL string at id 238.
          return (T) new GitHubContributorsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUniqueContributionsApiProvider.get(), singletonCImpl.provideUniqueContributionsBaseUrlProvider.get());

          case 236:
          // The API comes from the Retrofit at id 237.
          return (T) NetworkModule_ProvideUniqueContributionsApiFactory.provideUniqueContributionsApi(singletonCImpl.provideUniqueContributionsRetrofitProvider.get());

          case 237:
          // Built over the base client and Moshi.
          return (T) NetworkModule_ProvideUniqueContributionsRetrofitFactory.provideUniqueContributionsRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 238:
          // No inputs.
          return (T) NetworkModule_ProvideUniqueContributionsBaseUrlFactory.provideUniqueContributionsBaseUrl();

          case 239: // com.sysalin.tv.data.repository.MembershipOverviewRepository
          // Reads AuthManager and the remote data source at id 240.
          return (T) new MembershipOverviewRepository(singletonCImpl.authManagerProvider.get(), singletonCImpl.membershipOverviewRemoteDataSourceProvider.get());

          case 240: // com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource
          // Reads Postgrest only.
          return (T) new MembershipOverviewRemoteDataSource(singletonCImpl.provideSupabasePostgrestProvider.get());

          case 241: // com.sysalin.tv.launcher.AppIconManager
          // Built from the context alone.
          return (T) new AppIconManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 242: // com.sysalin.tv.core.tracking.TrackingSourceController
          // Ten arguments, ending with the enrichment cache and ProfileManager.
          return (T) new TrackingSourceController(singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.trackingLibraryProviderRegistryProvider.get(), singletonCImpl.startupSyncServiceProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get(), singletonCImpl.profileManagerProvider.get());

          // Id 250, for example, reaches here through get() (250 / 100 is 2) and throws
          // AssertionError(250), since the last case is 242.
          default: throw new AssertionError(id);
        }
      }

      // Ids are grouped by hundreds, one getter per group.
      @Override
      public T get() {
        // Integer division picks the group: id 148 gives 1 and is built by get1, and id 242 gives
        // 2 and goes to get2. Each group's switch holds at most one hundred cases.
        switch (id / 100) {
          case 0: return get0();
          case 1: return get1();
          case 2: return get2();
          // Ids of 300 and above give a quotient of 3 or more and throw here with the id in the
          // error.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
