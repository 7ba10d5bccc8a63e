package com.sysalin.tv;

import com.google.common.collect.ImmutableSet;
import com.sysalin.tv.core.cloud.TorboxCloudLibraryProviderApi;
import com.sysalin.tv.core.debrid.RealDebridDirectDebridResolver;
import com.sysalin.tv.core.debrid.RealDebridFileSelector;
import com.sysalin.tv.core.debrid.TorboxDirectDebridResolver;
import com.sysalin.tv.core.debrid.TorboxFileSelector;
import com.sysalin.tv.core.di.MdbListModule_CredentialStoreFactory;
import com.sysalin.tv.core.di.MediaServerModule_CredentialStoreFactory;
import com.sysalin.tv.core.player.SubtitleFileCache;
import com.sysalin.tv.core.player.TrailerPlayerPool;
import com.sysalin.tv.core.plugin.PluginManager;
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore;
import com.sysalin.tv.core.recommendations.TvRecommendationManager;
import com.sysalin.tv.core.streams.StreamBadgePresentation;
import com.sysalin.tv.core.streams.YouTubeStreamResolver;
import com.sysalin.tv.core.sync.ProviderCredentialSyncService;
import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.sync.SyncClientIdentity;
import com.sysalin.tv.core.sync.WatchProgressSyncService;
import com.sysalin.tv.core.sync.WatchStateMutationStore;
import com.sysalin.tv.core.sync.WatchedItemsSyncService;
import com.sysalin.tv.core.sync.androidtv.TvChannelPreferences;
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
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListSyncRepository;
import com.sysalin.tv.data.mdblist.MdbListTrackingHistoryWriter;
import com.sysalin.tv.data.mdblist.MdbListTrackingLibraryProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingProvider;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.mediaserver.ServerMatcher;
import com.sysalin.tv.data.mediaserver.ServerPlayback;
import com.sysalin.tv.data.mediaserver.ServerRepository;
import com.sysalin.tv.data.mediaserver.ServerStreams;
import com.sysalin.tv.data.mediaserver.ServerUserStateProjection;
import com.sysalin.tv.data.mediaserver.ServerWatched;
import com.sysalin.tv.data.remote.ServerDiscoveryService;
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
import com.sysalin.tv.data.remote.supabase.SupabaseLibrarySyncRemoteDataSource;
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
import com.sysalin.tv.data.trailer.TrailerService;
import com.squareup.moshi.Moshi;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;
import io.github.jan.supabase.auth.Auth;
import io.github.jan.supabase.postgrest.Postgrest;
import io.github.jan.supabase.realtime.Realtime;
import io.github.jan.supabase.storage.Storage;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Hilt singleton component for the application. Each object held here is reached through a
 * Provider field, and the accessor methods below build the aggregate sets and the per-call objects
 * from those fields.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {

  /**
   * Provider fields have no modifier, so they are package-private and visible to other classes in
   * com.sysalin.tv. They have no initializer and stay null until set during construction.
   */
  private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Final self-reference to this same instance.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Provider of the MdbList auth store. credentialStore() passes its value to the MdbList
     * credential store factory.
     */
    Provider<MdbListAuthStore> authStoreProvider;

    Provider<Moshi> provideMoshiProvider;

    /**
     * Three OkHttpClient providers share one type: this one, the Trakt one and the Simkl one. They
     * differ only by field name, so the compiler will not catch a swap between them. The same
     * holds for the many Retrofit providers, one per remote API.
     */
    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<ServerConfigurationStore> serverConfigurationStoreProvider;

    Provider<Retrofit> provideRetrofitProvider;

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

    Provider<MdbListSyncRepository> syncRepositoryProvider;

    Provider<SimklApiConfiguration> provideSimklApiConfigurationProvider;

    Provider<AndroidSimklAuthStorage> androidSimklAuthStorageProvider;

    Provider<SimklAuthRepository> simklAuthRepositoryProvider;

    Provider<SyncRepositoryImpl> syncRepositoryImplProvider;

    Provider<MdbListTrackingLibraryProvider> mdbListTrackingLibraryProvider;

    Provider<TorrentSettings> provideTorrentSettingsProvider;

    Provider<TorrentService> provideTorrentServiceProvider;

    Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider;

    Provider<TraktEpisodeMappingService> traktEpisodeMappingServiceProvider;

    Provider<WatchProgressRepositoryImpl> watchProgressRepositoryImplProvider;

    Provider<Retrofit> providePlaybackReportsRetrofitProvider;

    Provider<PlaybackIssueReportApi> providePlaybackIssueReportApiProvider;

    Provider<Retrofit> provideUniqueContributionsRetrofitProvider;

    /**
     * A plain String provider, told apart from any other String only by this field name.
     */
    Provider<String> provideUniqueContributionsBaseUrlProvider;

    Provider<UniqueContributionsApi> provideUniqueContributionsApiProvider;

    Provider<OkHttpClient> provideSimklOkHttpClientProvider;

    Provider<SimklApiClient> provideSimklApiClientProvider;

    Provider<SimklLibraryService> simklLibraryServiceProvider;

    Provider<SubtitleFileCache> subtitleFileCacheProvider;

    Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider;

    Provider<SubtitleRepositoryImpl> subtitleRepositoryImplProvider;

    Provider<Retrofit> provideTorboxRetrofitProvider;

    Provider<TorboxApi> provideTorboxApiProvider;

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

    Provider<TmdbService> tmdbServiceProvider;

    Provider<TrackPreferenceDataStore> trackPreferenceDataStoreProvider;

    Provider<TrailerPlayerPool> trailerPlayerPoolProvider;

    Provider<Retrofit> provideParentalGuideRetrofitProvider;

    Provider<ParentalGuideApi> provideParentalGuideApiProvider;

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

    Provider<TrackingProviderRegistry> trackingProviderRegistryProvider;

    Provider<TrackingProgressProviderRegistry> trackingProgressProviderRegistryProvider;

    Provider<TrackingHistoryWriterRegistry> trackingHistoryWriterRegistryProvider;

    Provider<TrackingLibraryProviderRegistry> trackingLibraryProviderRegistryProvider;

    /**
     * Its value feeds credentialStore2(), so the media-server repository doubles as the source of
     * a profile-scoped credential store.
     */
    Provider<ServerRepository> repositoryProvider;

    Provider<ServerCatalog> serverCatalogProvider;

    Provider<ServerWatched> serverWatchedProvider;

    Provider<ServerStreams> serverStreamsProvider;

    Provider<ServerPlayback> serverPlaybackProvider;

    Provider<ServerUserStateProjection> serverUserStateProjectionProvider;

    Provider<ServerMatcher> serverMatcherProvider;

    Provider<ServerDiscoveryService> serverDiscoveryServiceProvider;

    Provider<ThemeDataStore> themeDataStoreProvider;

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
     * Concrete Simkl remote. The field below holds the same role typed as the SimklSyncRemote
     * interface, and simklSyncEngine() reads that interface-typed field.
     */
    Provider<SimklApiSyncRemote> simklApiSyncRemoteProvider;

    Provider<SimklSyncRemote> bindSimklSyncRemoteProvider;

    Provider<SimklSyncRepository> simklSyncRepositoryProvider;

    Provider<SimklMutationService> simklMutationServiceProvider;

    Provider<SupportersApi> provideSupportersApiProvider;

    Provider<Retrofit> provideSupportersRetrofitProvider;

    Provider<SupportersRepository> supportersRepositoryProvider;

    Provider<SupabaseClient> provideSupabaseClientProvider;

    Provider<Auth> provideSupabaseAuthProvider;

    Provider<Realtime> provideSupabaseRealtimeProvider;

    Provider<Postgrest> provideSupabasePostgrestProvider;

    Provider<Storage> provideSupabaseStorageProvider;

    Provider<SupabaseLibrarySyncRemoteDataSource> supabaseLibrarySyncRemoteDataSourceProvider;

    Provider<ProviderCredentialSyncService> providerCredentialSyncServiceProvider;

    Provider<TraktTrackingProgressProvider> traktTrackingProgressProvider;

    Provider<SimklTrackingProgressProvider> simklTrackingProgressProvider;

    Provider<MdbListTrackingProgressProvider> mdbListTrackingProgressProvider;

    Provider<TraktTrackingHistoryWriter> traktTrackingHistoryWriterProvider;

    Provider<SimklTrackingHistoryWriter> simklTrackingHistoryWriterProvider;

    Provider<MdbListTrackingHistoryWriter> mdbListTrackingHistoryWriterProvider;

    Provider<SimklTrackingScrobbler> simklTrackingScrobblerProvider;

    Provider<TraktTrackingProvider> traktTrackingProvider;

    Provider<SimklTrackingProvider> simklTrackingProvider;

    Provider<MdbListTrackingProvider> mdbListTrackingProvider;

    Provider<TraktTrackingLibraryProvider> traktTrackingLibraryProvider;

    Provider<TrackingSourceController> trackingSourceControllerProvider;

    Provider<TorboxCloudLibraryProviderApi> torboxCloudLibraryProviderApiProvider;

    /**
     * The module is stored before the initializer calls. The calls run strictly in this order, and
     * no accessor below may be used until the constructor returns, because get() on a still-null
     * Provider field throws NullPointerException.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);
      initialize5(applicationContextModuleParam);
      initialize6(applicationContextModuleParam);
      initialize7(applicationContextModuleParam);
      initialize8(applicationContextModuleParam);
      initialize9(applicationContextModuleParam);
      initialize10(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    ProfileScopedCredentialStore credentialStore() {
      return MdbListModule_CredentialStoreFactory.credentialStore(authStoreProvider.get());
    }

    @SuppressWarnings("unchecked")
    ProfileScopedCredentialStore credentialStore2() {
      return MediaServerModule_CredentialStoreFactory.credentialStore(repositoryProvider.get());
    }

    @SuppressWarnings("unchecked")
    Set<ProfileScopedCredentialStore> setOfProfileScopedCredentialStore(
        ) {
      return ImmutableSet.<ProfileScopedCredentialStore>of(credentialStore(), credentialStore2(), androidSimklAuthStorageProvider.get());
    }

    @SuppressWarnings("unchecked")
    SimklSyncEngine simklSyncEngine() {
      return new SimklSyncEngine(bindSimklSyncRemoteProvider.get());
    }

    @SuppressWarnings("unchecked")
    Set<TrackingProgressProvider> setOfTrackingProgressProvider(
        ) {
      return ImmutableSet.<TrackingProgressProvider>of(mdbListTrackingProgressProvider.get(), traktTrackingProgressProvider.get(), simklTrackingProgressProvider.get());
    }

    @SuppressWarnings("unchecked")
    Set<TrackingHistoryWriter> setOfTrackingHistoryWriter(
        ) {
      return ImmutableSet.<TrackingHistoryWriter>of(mdbListTrackingHistoryWriterProvider.get(), traktTrackingHistoryWriterProvider.get(), simklTrackingHistoryWriterProvider.get());
    }

    @SuppressWarnings("unchecked")
    Set<TrackingLibraryProvider> setOfTrackingLibraryProvider() {
      return ImmutableSet.<TrackingLibraryProvider>of(mdbListTrackingLibraryProvider.get(), traktTrackingLibraryProvider.get(), simklLibraryServiceProvider.get());
    }

    @SuppressWarnings("unchecked")
    Set<TrackingProvider> setOfTrackingProvider() {
      return ImmutableSet.<TrackingProvider>of(mdbListTrackingProvider.get(), traktTrackingProvider.get(), simklTrackingProvider.get());
    }
  }
}
