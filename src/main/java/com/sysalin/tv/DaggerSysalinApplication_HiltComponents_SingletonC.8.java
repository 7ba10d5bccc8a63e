package com.sysalin.tv;

import com.google.common.collect.ImmutableSet;
import com.sysalin.tv.core.debrid.DirectDebridResolver;
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer;
import com.sysalin.tv.core.debrid.PremiumizeDirectDebridResolver;
import com.sysalin.tv.core.debrid.PremiumizeDirectDownloadFileSelector;
import com.sysalin.tv.core.debrid.RealDebridDirectDebridResolver;
import com.sysalin.tv.core.debrid.RealDebridFileSelector;
import com.sysalin.tv.core.debrid.TorboxDirectDebridResolver;
import com.sysalin.tv.core.debrid.TorboxFileSelector;
import com.sysalin.tv.core.party.PartyApi;
import com.sysalin.tv.core.party.PartyRepository;
import com.sysalin.tv.core.player.ExternalPlaybackTracker;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.runtime.AppRestarter;
import com.sysalin.tv.core.streams.YouTubeStreamResolver;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService;
import com.sysalin.tv.core.tmdb.MetaPreviewEnricher;
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver;
import com.sysalin.tv.core.trakt.TraktPublicListSourceResolver;
import com.sysalin.tv.data.local.AmbientModeDataStore;
import com.sysalin.tv.data.local.AudioDelayRouteDataStore;
import com.sysalin.tv.data.local.BingeGroupCacheDataStore;
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache;
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences;
import com.sysalin.tv.data.local.DiscoverSelectionDataStore;
import com.sysalin.tv.data.local.StreamLinkCacheDataStore;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.local.TrackPreferenceDataStore;
import com.sysalin.tv.data.mdblist.MdbListRatingsClient;
import com.sysalin.tv.data.mediaserver.ServerPlayback;
import com.sysalin.tv.data.remote.api.ImdbTapframeApi;
import com.sysalin.tv.data.remote.api.MDBListApi;
import com.sysalin.tv.data.remote.api.ParentalGuideApi;
import com.sysalin.tv.data.remote.api.PlaybackIssueReportApi;
import com.sysalin.tv.data.remote.api.RealDebridApi;
import com.sysalin.tv.data.remote.api.SeriesGraphApi;
import com.sysalin.tv.data.remote.api.SupportersApi;
import com.sysalin.tv.data.remote.api.TrailerApi;
import com.sysalin.tv.data.remote.api.UniqueContributionsApi;
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource;
import com.sysalin.tv.data.repository.CatalogRepositoryImpl;
import com.sysalin.tv.data.repository.GitHubContributorsRepository;
import com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository;
import com.sysalin.tv.data.repository.MDBListRepository;
import com.sysalin.tv.data.repository.MembershipOverviewRepository;
import com.sysalin.tv.data.repository.ParentalGuideRepository;
import com.sysalin.tv.data.repository.PlaybackIssueReportRepository;
import com.sysalin.tv.data.repository.SubtitleRepositoryImpl;
import com.sysalin.tv.data.repository.SyncRepositoryImpl;
import com.sysalin.tv.data.repository.TrackingAddonConsentController;
import com.sysalin.tv.data.repository.TraktCommentsService;
import com.sysalin.tv.data.repository.TraktRelatedService;
import com.sysalin.tv.data.simkl.SimklRelatedService;
import com.sysalin.tv.data.trailer.InAppYouTubeExtractor;
import com.sysalin.tv.data.trailer.TrailerService;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.StreamRepository;
import com.sysalin.tv.domain.repository.SubtitleRepository;
import com.sysalin.tv.launcher.AppIconManager;
import com.sysalin.tv.ui.screens.ambient.AmbientSlideLoader;
import com.sysalin.tv.ui.screens.detail.MetaDetailsSessionState;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import io.github.jan.supabase.realtime.Realtime;
import java.util.Set;

import retrofit2.Retrofit;

/**
 * Holds the application-wide component implementation; nothing outside this file creates it
 * directly.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {

  /**
   * One instance serves the whole application. Each Provider field is assigned once by the
   * initialize methods and then read by SwitchingProvider, the entry points below and the child
   * component builders.
   */
  private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {
    Provider<AmbientModeDataStore> ambientModeDataStoreProvider;

    Provider<AmbientSlideLoader> ambientSlideLoaderProvider;

    Provider<AppIconManager> appIconManagerProvider;

    Provider<AppRestarter> appRestarterProvider;

    Provider<AudioDelayRouteDataStore> audioDelayRouteDataStoreProvider;

    Provider<SubtitleRepository> bindSubtitleRepositoryProvider;

    Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider;

    Provider<CatalogRepositoryImpl> catalogRepositoryImplProvider;

    Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider;

    Provider<DirectDebridResolver> directDebridResolverProvider;

    Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider;

    Provider<DiscoverSelectionDataStore> discoverSelectionDataStoreProvider;

    Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider;

    Provider<GitHubContributorsRepository> gitHubContributorsRepositoryProvider;

    Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider;

    Provider<InAppYouTubeExtractor> inAppYouTubeExtractorProvider;

    Provider<MDBListRepository> mDBListRepositoryProvider;

    Provider<MdbListRatingsClient> mdbListRatingsClientProvider;

    Provider<MembershipOverviewRemoteDataSource> membershipOverviewRemoteDataSourceProvider;

    Provider<MembershipOverviewRepository> membershipOverviewRepositoryProvider;

    Provider<MetaDetailsSessionState> metaDetailsSessionStateProvider;

    Provider<MetaPreviewEnricher> metaPreviewEnricherProvider;

    Provider<ParentalGuideRepository> parentalGuideRepositoryProvider;

    Provider<PartyApi> partyApiProvider;

    Provider<PartyRepository> partyRepositoryProvider;

    Provider<PlaybackIssueReportRepository> playbackIssueReportRepositoryProvider;

    Provider<PremiumizeDirectDebridResolver> premiumizeDirectDebridResolverProvider;

    Provider<PremiumizeDirectDownloadFileSelector> premiumizeDirectDownloadFileSelectorProvider;

    Provider<ImdbTapframeApi> provideImdbTapframeApiProvider;

    Provider<Retrofit> provideImdbTapframeRetrofitProvider;

    Provider<MDBListApi> provideMDBListApiProvider;

    Provider<Retrofit> provideMDBListRetrofitProvider;

    Provider<ParentalGuideApi> provideParentalGuideApiProvider;

    Provider<Retrofit> provideParentalGuideRetrofitProvider;

    Provider<PlaybackIssueReportApi> providePlaybackIssueReportApiProvider;

    Provider<RealDebridApi> provideRealDebridApiProvider;

    Provider<Retrofit> provideRealDebridRetrofitProvider;

    Provider<SeriesGraphApi> provideSeriesGraphApiProvider;

    Provider<Retrofit> provideSeriesGraphRetrofitProvider;

    Provider<Realtime> provideSupabaseRealtimeProvider;

    Provider<SupportersApi> provideSupportersApiProvider;

    Provider<Retrofit> provideSupportersRetrofitProvider;

    Provider<TrailerApi> provideTrailerApiProvider;

    Provider<Retrofit> provideTrailerRetrofitProvider;

    Provider<UniqueContributionsApi> provideUniqueContributionsApiProvider;

    Provider<RealDebridDirectDebridResolver> realDebridDirectDebridResolverProvider;

    Provider<RealDebridFileSelector> realDebridFileSelectorProvider;

    Provider<ServerPlayback> serverPlaybackProvider;

    Provider<SimklRelatedService> simklRelatedServiceProvider;

    Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider;

    Provider<SubtitleRepositoryImpl> subtitleRepositoryImplProvider;

    Provider<SyncRepositoryImpl> syncRepositoryImplProvider;

    Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider;

    Provider<TorboxDirectDebridResolver> torboxDirectDebridResolverProvider;

    Provider<TorboxFileSelector> torboxFileSelectorProvider;

    Provider<TrackPreferenceDataStore> trackPreferenceDataStoreProvider;

    Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider;

    Provider<TrailerService> trailerServiceProvider;

    Provider<TraktCommentsService> traktCommentsServiceProvider;

    Provider<TraktPublicListSourceResolver> traktPublicListSourceResolverProvider;

    Provider<TraktRelatedService> traktRelatedServiceProvider;

    Provider<YouTubeStreamResolver> youTubeStreamResolverProvider;

    /**
     * Field initializers run before the constructor body, so this reference is set before any
     * initialize method hands it to a SwitchingProvider or builder.
     */
    private final SingletonCImpl singletonCImpl = this;

    @SuppressWarnings("unchecked")
    private void initialize8(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck builds the instance on the first get() under a lock and returns that same
      // object afterwards, giving one instance per component. Nothing is built while these fields
      // are assigned.
      this.externalPlaybackTrackerProvider = DoubleCheck.provider(new SwitchingProvider<ExternalPlaybackTracker>(singletonCImpl, 148));
      this.trackingAddonConsentControllerProvider = DoubleCheck.provider(new SwitchingProvider<TrackingAddonConsentController>(singletonCImpl, 174));
      this.partyApiProvider = DoubleCheck.provider(new SwitchingProvider<PartyApi>(singletonCImpl, 176));
      this.provideSupabaseRealtimeProvider = DoubleCheck.provider(new SwitchingProvider<Realtime>(singletonCImpl, 177));
      this.partyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PartyRepository>(singletonCImpl, 175));
      this.syncRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SyncRepositoryImpl>(singletonCImpl, 178));
      this.tmdbCollectionSourceResolverProvider = DoubleCheck.provider(new SwitchingProvider<TmdbCollectionSourceResolver>(singletonCImpl, 179));
      this.traktPublicListSourceResolverProvider = DoubleCheck.provider(new SwitchingProvider<TraktPublicListSourceResolver>(singletonCImpl, 180));
      this.deviceLocalPlayerPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<DeviceLocalPlayerPreferences>(singletonCImpl, 181));
      this.appRestarterProvider = DoubleCheck.provider(new SwitchingProvider<AppRestarter>(singletonCImpl, 182));
      this.ambientModeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<AmbientModeDataStore>(singletonCImpl, 183));
      this.catalogRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<CatalogRepositoryImpl>(singletonCImpl, 185));
      // Each chain is assigned innermost first: Retrofit (190), then API (189), ratings client
      // (188), repository (187), enricher (186), and last the slide loader (184). The ids count
      // down as the fields go up the chain, so ids do not follow assignment order.
      this.provideMDBListRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 190));
      this.provideMDBListApiProvider = DoubleCheck.provider(new SwitchingProvider<MDBListApi>(singletonCImpl, 189));
      this.mdbListRatingsClientProvider = DoubleCheck.provider(new SwitchingProvider<MdbListRatingsClient>(singletonCImpl, 188));
      this.mDBListRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MDBListRepository>(singletonCImpl, 187));
      this.metaPreviewEnricherProvider = DoubleCheck.provider(new SwitchingProvider<MetaPreviewEnricher>(singletonCImpl, 186));
      this.ambientSlideLoaderProvider = DoubleCheck.provider(new SwitchingProvider<AmbientSlideLoader>(singletonCImpl, 184));
      // Trailer chain: Retrofit (193), then API (192) and extractor (194), then the trailer
      // service (191) that comes after both.
      this.provideTrailerRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 193));
      this.provideTrailerApiProvider = DoubleCheck.provider(new SwitchingProvider<TrailerApi>(singletonCImpl, 192));
      this.inAppYouTubeExtractorProvider = DoubleCheck.provider(new SwitchingProvider<InAppYouTubeExtractor>(singletonCImpl, 194));
      this.trailerServiceProvider = DoubleCheck.provider(new SwitchingProvider<TrailerService>(singletonCImpl, 191));
      this.provideImdbTapframeRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 197));
      this.provideImdbTapframeApiProvider = DoubleCheck.provider(new SwitchingProvider<ImdbTapframeApi>(singletonCImpl, 196));
      // The series graph chain is split across methods. This Retrofit is assigned here, and its
      // API (198) and the episode ratings repository (195) are assigned at the top of initialize9.
      this.provideSeriesGraphRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 199));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize9(final ApplicationContextModule applicationContextModuleParam) {
      this.provideSeriesGraphApiProvider = DoubleCheck.provider(new SwitchingProvider<SeriesGraphApi>(singletonCImpl, 198));
      this.imdbEpisodeRatingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ImdbEpisodeRatingsRepository>(singletonCImpl, 195));
      this.traktCommentsServiceProvider = DoubleCheck.provider(new SwitchingProvider<TraktCommentsService>(singletonCImpl, 200));
      this.traktRelatedServiceProvider = DoubleCheck.provider(new SwitchingProvider<TraktRelatedService>(singletonCImpl, 201));
      this.simklRelatedServiceProvider = DoubleCheck.provider(new SwitchingProvider<SimklRelatedService>(singletonCImpl, 202));
      this.metaDetailsSessionStateProvider = DoubleCheck.provider(new SwitchingProvider<MetaDetailsSessionState>(singletonCImpl, 203));
      // No DoubleCheck wrapper here, so this provider does no caching of its own. Only the
      // interface provider below holds a single cached instance.
      this.subtitleRepositoryImplProvider = new SwitchingProvider<SubtitleRepositoryImpl>(singletonCImpl, 204);
      // The implementation binding backs the interface binding through one cached instance.
      this.bindSubtitleRepositoryProvider = DoubleCheck.provider((Provider) subtitleRepositoryImplProvider);
      // Parental guide chain, innermost first: Retrofit (207), API (206), repository (205).
      this.provideParentalGuideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 207));
      this.provideParentalGuideApiProvider = DoubleCheck.provider(new SwitchingProvider<ParentalGuideApi>(singletonCImpl, 206));
      this.parentalGuideRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ParentalGuideRepository>(singletonCImpl, 205));
      this.streamLinkCacheDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<StreamLinkCacheDataStore>(singletonCImpl, 208));
      this.bingeGroupCacheDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<BingeGroupCacheDataStore>(singletonCImpl, 209));
      this.trackPreferenceDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<TrackPreferenceDataStore>(singletonCImpl, 210));
      this.audioDelayRouteDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<AudioDelayRouteDataStore>(singletonCImpl, 211));
      // Each service's file selector is assigned before its resolver: Torbox 214 then 213,
      // Real-Debrid 218 then 215 (with its Retrofit 217 and API 216 earlier), and Premiumize 220
      // then 219.
      this.torboxFileSelectorProvider = DoubleCheck.provider(new SwitchingProvider<TorboxFileSelector>(singletonCImpl, 214));
      this.torboxDirectDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<TorboxDirectDebridResolver>(singletonCImpl, 213));
      this.provideRealDebridRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 217));
      this.provideRealDebridApiProvider = DoubleCheck.provider(new SwitchingProvider<RealDebridApi>(singletonCImpl, 216));
      this.realDebridFileSelectorProvider = DoubleCheck.provider(new SwitchingProvider<RealDebridFileSelector>(singletonCImpl, 218));
      this.realDebridDirectDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<RealDebridDirectDebridResolver>(singletonCImpl, 215));
      this.premiumizeDirectDownloadFileSelectorProvider = DoubleCheck.provider(new SwitchingProvider<PremiumizeDirectDownloadFileSelector>(singletonCImpl, 220));
      this.premiumizeDirectDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<PremiumizeDirectDebridResolver>(singletonCImpl, 219));
      // The combined resolver (212) is assigned only after all three service resolvers, even
      // though its id is lower than theirs.
      this.directDebridResolverProvider = DoubleCheck.provider(new SwitchingProvider<DirectDebridResolver>(singletonCImpl, 212));
      this.youTubeStreamResolverProvider = DoubleCheck.provider(new SwitchingProvider<YouTubeStreamResolver>(singletonCImpl, 221));
    }

    @SuppressWarnings("unchecked")
    private void initialize10(final ApplicationContextModule applicationContextModuleParam) {
      this.directDebridStreamPreparerProvider = DoubleCheck.provider(new SwitchingProvider<DirectDebridStreamPreparer>(singletonCImpl, 222));
      this.streamBadgePresentationProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 223));
      // API (225) before the repository (224) that follows it.
      this.providePlaybackIssueReportApiProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackIssueReportApi>(singletonCImpl, 225));
      this.playbackIssueReportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackIssueReportRepository>(singletonCImpl, 224));
      this.subtitleFileCacheProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 226));
      this.serverPlaybackProvider = DoubleCheck.provider(new SwitchingProvider<ServerPlayback>(singletonCImpl, 227));
      this.discoverSelectionDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DiscoverSelectionDataStore>(singletonCImpl, 228));
      this.searchHistoryDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 229));
      this.serverDiscoveryServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 230));
      // Retrofit (233) before API (232), following the same innermost-first order as the other
      // chains.
      this.provideSupportersRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 233));
      this.provideSupportersApiProvider = DoubleCheck.provider(new SwitchingProvider<SupportersApi>(singletonCImpl, 232));
      this.supportersRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 231));
      this.sponsorsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 234));
      this.provideUniqueContributionsRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 237));
      this.provideUniqueContributionsApiProvider = DoubleCheck.provider(new SwitchingProvider<UniqueContributionsApi>(singletonCImpl, 236));
      this.provideUniqueContributionsBaseUrlProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 238));
      // The contributors repository (235) is assigned after the ids 236 to 238 that come before it
      // in this method.
      this.gitHubContributorsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<GitHubContributorsRepository>(singletonCImpl, 235));
      // Remote data source (240) before the repository (239) that follows it.
      this.membershipOverviewRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider<MembershipOverviewRemoteDataSource>(singletonCImpl, 240));
      this.membershipOverviewRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MembershipOverviewRepository>(singletonCImpl, 239));
      this.appIconManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppIconManager>(singletonCImpl, 241));
      this.trackingSourceControllerProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 242));
    }

    @Override
    public void injectSysalinApplication(SysalinApplication sysalinApplication) {
      // The returned reference is the same object that was passed in, so it is dropped here.
      injectSysalinApplication2(sysalinApplication);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Empty and immutable. No binding supplies a value for this flag, and callers cannot add
      // one.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder on every call, with no caching here. Each builder holds this component so
      // the child component can reach the singleton providers.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Same as retainedComponentBuilder: a fresh builder per call, tied to this component.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public AndroidTvChannelSyncService channelSyncService() {
      // Entry point for callers outside injection. It returns whatever the backing provider
      // yields, and a scoped provider builds its object on the first call only.
      return androidTvChannelSyncServiceProvider.get();
    }

    @Override
    public AndroidTvChannelManager channelManager() {
      return androidTvChannelManagerProvider.get();
    }

    @Override
    public StreamRepository streamRepository() {
      // Callers get the interface type, and the binding provider decides which implementation
      // backs it.
      return bindStreamRepositoryProvider.get();
    }

    @Override
    public AddonRepository addonRepository() {
      return addonRepositoryImplProvider.get();
    }

    @Override
    public TmdbSettingsDataStore tmdbSettings() {
      return tmdbSettingsDataStoreProvider.get();
    }

    @Override
    public ContinueWatchingEnrichmentCache cwEnrichmentCache() {
      return continueWatchingEnrichmentCacheProvider.get();
    }

    @Override
    public ProfileManager profileManager() {
      return profileManagerProvider.get();
    }

    /**
     * Fields are injected in this fixed order. Each get() may build its dependency on first use,
     * so this call can trigger that construction work at application start. It returns the same
     * instance it was given.
     */
    private SysalinApplication injectSysalinApplication2(SysalinApplication instance) {
      SysalinApplication_MembersInjector.injectStartupSyncService(instance, startupSyncServiceProvider.get());
      SysalinApplication_MembersInjector.injectAndroidTvChannelSyncService(instance, androidTvChannelSyncServiceProvider.get());
      SysalinApplication_MembersInjector.injectSentrySettingsDataStore(instance, sentrySettingsDataStoreProvider.get());
      SysalinApplication_MembersInjector.injectImagePerformancePreferences(instance, imagePerformancePreferencesProvider.get());
      SysalinApplication_MembersInjector.injectSimklAnimeIdPreferenceHolder(instance, simklAnimeIdPreferenceHolderProvider.get());
      SysalinApplication_MembersInjector.injectServerUserStateProjection(instance, serverUserStateProjectionProvider.get());
      return instance;
    }

    /**
     * One Provider class covers many bindings, and the id chooses which one. The component
     * reference lets a binding reach other bindings through the component's provider fields.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Set once in the constructor, so a provider never changes which binding it serves. The ids
       * shown are distinct across fields.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }
    }
  }
}
