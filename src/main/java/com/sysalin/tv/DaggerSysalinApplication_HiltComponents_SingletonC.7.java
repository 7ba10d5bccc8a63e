package com.sysalin.tv;
import com.sysalin.tv.core.auth.DeviceSessionRegistration;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore;
import com.sysalin.tv.core.cloud.CloudLibraryRepository;
import com.sysalin.tv.core.cloud.PremiumizeCloudLibraryProviderApi;
import com.sysalin.tv.core.debrid.DebridStreamFormatter;
import com.sysalin.tv.core.debrid.DebridStreamPresentation;
import com.sysalin.tv.core.debrid.DebridStreamTemplateEngine;
import com.sysalin.tv.core.debrid.LocalDebridAvailabilityService;
import com.sysalin.tv.core.debrid.LocalDebridService;
import com.sysalin.tv.core.player.EpisodeShufflePlayback;
import com.sysalin.tv.core.player.TrailerPlayerPool;
import com.sysalin.tv.core.recommendations.ProgramBuilder;
import com.sysalin.tv.core.recommendations.TvRecommendationManager;
import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService;
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry;
import com.sysalin.tv.core.tracking.TrackingProgressRefreshCoordinator;
import com.sysalin.tv.data.local.AppOnboardingDataStore;
import com.sysalin.tv.data.local.DebugSettingsDataStore;
import com.sysalin.tv.data.local.EpisodeShuffleStore;
import com.sysalin.tv.data.local.ExperienceModeDataStore;
import com.sysalin.tv.data.local.ImagePerformancePreferences;
import com.sysalin.tv.data.local.MemberAccessDataStore;
import com.sysalin.tv.data.local.MemberCatalogStorage;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.SentrySettingsDataStore;
import com.sysalin.tv.data.local.StartupSyncPreferences;
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore;
import com.sysalin.tv.data.local.ThemeDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;
import com.sysalin.tv.data.mdblist.MdbListLibraryService;
import com.sysalin.tv.data.mdblist.MdbListTrackingLibraryProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingProvider;
import com.sysalin.tv.data.mdblist.MdbListTrackingScrobbler;
import com.sysalin.tv.data.mediaserver.ServerStreams;
import com.sysalin.tv.data.mediaserver.ServerUserStateProjection;
import com.sysalin.tv.data.remote.api.AniSkipApi;
import com.sysalin.tv.data.remote.api.AnimeSkipApi;
import com.sysalin.tv.data.remote.api.IntroDbApi;
import com.sysalin.tv.data.remote.api.PremiumizeApi;
import com.sysalin.tv.data.remote.api.TorboxApi;
import com.sysalin.tv.data.remote.supabase.AvatarRepository;
import com.sysalin.tv.data.remote.supabase.MemberAccessRemoteDataSource;
import com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository;
import com.sysalin.tv.data.repository.AddonEventDispatcher;
import com.sysalin.tv.data.repository.LibraryRepositoryImpl;
import com.sysalin.tv.data.repository.MemberAccessRepository;
import com.sysalin.tv.data.repository.StreamRepositoryImpl;
import com.sysalin.tv.data.repository.TraktLibraryService;
import com.sysalin.tv.data.repository.TraktTrackingLibraryProvider;
import com.sysalin.tv.data.repository.WatchProgressRepositoryImpl;
import com.sysalin.tv.data.simkl.SimklAnimeIdPreferenceHolder;
import com.sysalin.tv.data.simkl.SimklLibraryService;
import com.sysalin.tv.domain.model.EpisodeShuffle;
import com.sysalin.tv.domain.repository.StreamRepository;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import io.github.jan.supabase.storage.Storage;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds the application-wide component whose providers hand out one shared instance per binding
 * for the life of the process.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {

    /**
     * Every Provider field stays null until its initializeN method has run, so none of them may be
     * read before initialization completes.
     */
    private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {

        Provider<AddonEventDispatcher> addonEventDispatcherProvider;

        Provider<AnimeSkipApi> provideAnimeSkipApiProvider;

        Provider<AniSkipApi> provideAniSkipApiProvider;

        Provider<Retrofit> provideAniSkipRetrofitProvider;

        Provider<AppOnboardingDataStore> appOnboardingDataStoreProvider;

        Provider<AvatarRepository> avatarRepositoryProvider;

        Provider<CloudLibraryPlaybackProgressStore> cloudLibraryPlaybackProgressStoreProvider;

        Provider<CloudLibraryPlaybackSessionStore> cloudLibraryPlaybackSessionStoreProvider;

        Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider;

        Provider<DebridStreamFormatter> debridStreamFormatterProvider;

        Provider<DebridStreamPresentation> debridStreamPresentationProvider;

        Provider<DebridStreamTemplateEngine> debridStreamTemplateEngineProvider;

        Provider<DebugSettingsDataStore> debugSettingsDataStoreProvider;

        Provider<DeviceSessionRegistration> deviceSessionRegistrationProvider;

        Provider<EpisodeShuffleStore> episodeShuffleStoreProvider;

        Provider<ExperienceModeDataStore> experienceModeDataStoreProvider;

        Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider;

        Provider<LibraryRepositoryImpl> libraryRepositoryImplProvider;

        Provider<MdbListTrackingProvider> mdbListTrackingProvider;

        Provider<MdbListTrackingScrobbler> mdbListTrackingScrobblerProvider;

        Provider<MemberAccessDataStore> memberAccessDataStoreProvider;

        Provider<MemberAccessRemoteDataSource> memberAccessRemoteDataSourceProvider;

        Provider<MemberAccessRepository> memberAccessRepositoryProvider;

        Provider<MemberCatalogStorage> memberCatalogStorageProvider;

        Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

        Provider<PremiumizeApi> providePremiumizeApiProvider;

        Provider<Retrofit> providePremiumizeRetrofitProvider;

        Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider;

        Provider<ProgramBuilder> programBuilderProvider;

        Provider<OkHttpClient> provideDirectDebridOkHttpClientProvider;

        Provider<Storage> provideSupabaseStorageProvider;

        Provider<TorboxApi> provideTorboxApiProvider;

        Provider<Retrofit> provideTorboxRetrofitProvider;

        Provider<StartupSyncPreferences> startupSyncPreferencesProvider;

        Provider<StartupSyncService> startupSyncServiceProvider;

        Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider;

        Provider<StreamRepositoryImpl> streamRepositoryImplProvider;

        Provider<ThemeDataStore> themeDataStoreProvider;

        Provider<TraktLibraryService> traktLibraryServiceProvider;

        Provider<TvRecommendationManager> tvRecommendationManagerProvider;

        Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider;

        Provider<TrailerPlayerPool> trailerPlayerPoolProvider;

        Provider<WatchProgressRepositoryImpl> watchProgressRepositoryImplProvider;

        Provider<ServerStreams> serverStreamsProvider;

        Provider<IntroDbApi> provideIntroDbApiProvider;

        Provider<LocalDebridAvailabilityService> localDebridAvailabilityServiceProvider;

        Provider<LocalDebridService> localDebridServiceProvider;

        Provider<MdbListTrackingLibraryProvider> mdbListTrackingLibraryProvider;

        Provider<MdbListLibraryService> libraryProvider;

        Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider;

        Provider<ServerUserStateProjection> serverUserStateProjectionProvider;

        Provider<SimklAnimeIdPreferenceHolder> simklAnimeIdPreferenceHolderProvider;

        Provider<SimklLibraryService> simklLibraryServiceProvider;

        Provider<TraktTrackingLibraryProvider> traktTrackingLibraryProvider;

        Provider<TrackingProgressRefreshCoordinator> trackingProgressRefreshCoordinatorProvider;

        Provider<TrackingLibraryProviderRegistry> trackingLibraryProviderRegistryProvider;

        Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

        Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider;

        Provider<EpisodeShuffle> episodeShuffleProvider;

        Provider<PremiumizeCloudLibraryProviderApi> premiumizeCloudLibraryProviderApiProvider;

        Provider<StreamRepository> bindStreamRepositoryProvider;

        /**
         * Passed to every SwitchingProvider so each one resolves its dependencies against this
         * same component instance rather than against a copy.
         */
        private final SingletonCImpl singletonCImpl = this;

        /**
         * Only assigns providers and never calls get() on them, because DoubleCheck defers
         * building until first use. The order of these lines therefore creates no objects and
         * needs no dependency order. Each field must be assigned before anything outside this
         * method calls get() on it, or that call hits a null field.
         */
        private void initialize5(final ApplicationContextModule applicationContextModuleParam) {
            // Wrapping in DoubleCheck makes the binding a singleton. The first get() builds the
            // instance under a lock and caches it, and later calls from any thread return that
            // same object. The number passed to each SwitchingProvider is the only argument that
            // differs between these lines, so it is what tells one binding from another here;
            // reusing a number for a second field would give both fields the same binding.
            addonEventDispatcherProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 101));
            watchProgressRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 91));
            libraryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 105));
            mdbListTrackingScrobblerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 107));
            mdbListTrackingProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 106));
            mdbListTrackingLibraryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 104));
            traktLibraryServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 109));
            traktTrackingLibraryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 108));
            simklLibraryServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 110));
            trackingLibraryProviderRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 103));
            libraryRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 102));
            startupSyncPreferencesProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 111));
            // Uses number 0 while its neighbours use numbers above 100, so the numbers do not
            // follow line order and should be matched by value, not by position.
            startupSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 0));
            programBuilderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 114));
            tvRecommendationManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 113));
            androidTvChannelSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 112));
            sentrySettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 115));
            imagePerformancePreferencesProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 116));
            simklAnimeIdPreferenceHolderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 117));
            serverUserStateProjectionProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 118));
            streamBadgeSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 121));
            // The template engine, formatter and presentation are assigned as three separate
            // singletons. Code holding any one of them therefore shares its instance with
            // everything else that asks for the same type.
            debridStreamTemplateEngineProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 123));
            debridStreamFormatterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 122));
            debridStreamPresentationProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 120));
            // After this method returns, the Torbox and Premiumize Retrofit providers in
            // initialize6 still have not been assigned, so the debrid bindings are complete only
            // once both methods have run.
            provideDirectDebridOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 128));
        }

        /**
         * Continues the assignments from initialize5 and must run after it. Anything still null at
         * the end of either method cannot be resolved through this component.
         */
        private void initialize6(final ApplicationContextModule applicationContextModuleParam) {
            provideTorboxRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 127));
            provideTorboxApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 126));
            providePremiumizeRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 130));
            providePremiumizeApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 129));
            // The local debrid service and its availability service each get their own cached
            // instance. Replacing either wrapper with a plain provider would give every caller a
            // fresh object and lose any state held between calls.
            localDebridServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 125));
            localDebridAvailabilityServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 124));
            serverStreamsProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 131));
            // The stream repository binding wraps the unscoped implementation provider
            bindStreamRepositoryProvider = DoubleCheck.provider(streamRepositoryImplProvider = new SwitchingProvider(singletonCImpl,
                    119));
            // Settings stores from here on are cached once per process, so every screen reading
            // the theme or experience mode sees the same store object.
            themeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 132));
            experienceModeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 133));
            debugSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 135));
            memberAccessRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 136));
            memberAccessDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 137));
            // The member access repository is assigned after its remote source and local store.
            // Being lazy, it still reads whatever those two fields hold at the time of its first
            // get().
            memberAccessRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 134));
            trackingProgressRefreshCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 138));
            deviceSessionRegistrationProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 139));
            appOnboardingDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 140));
            // Storage is cached like the rest, so the avatar and profile background repositories
            // share one Storage instance through this provider.
            provideSupabaseStorageProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 142));
            memberCatalogStorageProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 143));
            avatarRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 141));
            profileBackgroundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 144));
            playerSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 146));
            trailerSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 147));
            // The trailer player pool is a single shared instance, so players it holds outlive any
            // one screen that uses them.
            trailerPlayerPoolProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 145));
        }

        /**
         * Assigns the tracking, skip-intro, cloud library and torrent providers. It must finish
         * before any of those bindings is requested, for the same null-field reason as
         * initialize5.
         */
        private void initialize7(final ApplicationContextModule applicationContextModuleParam) {
            traktScrobbleServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 153));
            traktTrackingScrobblerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 152));
            traktTrackingProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 151));
            simklTrackingScrobblerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 155));
            simklTrackingProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 154));
            trackingProviderRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 150));
            trackingScrobbleCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 149));
            episodeShuffleStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 157));
            // The shuffle store and the shuffle model are cached separately, so the playback
            // provider and any other consumer see the same EpisodeShuffle instance.
            episodeShuffleProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 158));
            episodeShufflePlaybackProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 156));
            // Each Retrofit provider is kept apart from the API provider built on it. The same
            // Retrofit object is reused for every get() of that API binding.
            provideIntroDbRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 161));
            provideIntroDbApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 160));
            provideAniSkipRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 163));
            provideAniSkipApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 162));
            provideAnimeSkipGqlRetrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 165));
            provideAnimeSkipApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 164));
            simklIdResolverProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 166));
            skipIntroRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 159));
            torboxCloudLibraryProviderApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 168));
            premiumizeCloudLibraryProviderApiProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 169));
            // Both cloud library provider APIs are assigned before the repository, which is the
            // binding most likely to need them. Because of the lazy wrapper, only the field values
            // at first get() matter.
            cloudLibraryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 167));
            cloudLibraryPlaybackProgressStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 170));
            cloudLibraryPlaybackSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 171));
            // The torrent settings and service are kept as separate singletons, so both read the
            // same settings object once it has been built.
            provideTorrentSettingsProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 173));
            provideTorrentServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 172));
        }
    }
}
