package com.sysalin.tv;
import com.sysalin.tv.core.auth.AccountLocalDataResetService;
import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.AddonSyncService;
import com.sysalin.tv.core.sync.CollectionSyncService;
import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService;
import com.sysalin.tv.core.sync.PluginSyncService;
import com.sysalin.tv.core.sync.SyncClientIdentity;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager;
import com.sysalin.tv.core.sync.androidtv.TvChannelPreferences;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.data.local.AddonPreferences;
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore;
import com.sysalin.tv.data.local.CollectionsDataStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.PluginDataStore;
import com.sysalin.tv.data.local.ProfileDataStore;
import com.sysalin.tv.data.local.ProfileDataStoreFactory;
import com.sysalin.tv.data.local.ProfileLockStateDataStore;
import com.sysalin.tv.data.local.ServerConfigurationStore;
import com.sysalin.tv.data.local.WatchProgressPreferences;
import com.sysalin.tv.data.mdblist.AndroidMdbListAuthPersistence;
import com.sysalin.tv.data.mdblist.AndroidMdbListSyncStorage;
import com.sysalin.tv.data.mdblist.MdbListApiClient;
import com.sysalin.tv.data.mdblist.MdbListAuthRepository;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListConfiguration;
import com.sysalin.tv.data.mdblist.MdbListEpisodeMappingService;
import com.sysalin.tv.data.mdblist.MdbListHttpClient;
import com.sysalin.tv.data.mdblist.MdbListScrobbleService;
import com.sysalin.tv.data.mdblist.MdbListSyncRepository;
import com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider;
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.mediaserver.ServerRepository;
import com.sysalin.tv.data.remote.api.AddonApi;
import com.sysalin.tv.data.remote.api.AuthDiagnosticReportApi;
import com.sysalin.tv.data.remote.api.TmdbApi;
import com.sysalin.tv.data.remote.api.TraktApi;
import com.sysalin.tv.data.repository.AddonEpisodeListService;
import com.sysalin.tv.data.repository.AddonRepositoryImpl;
import com.sysalin.tv.data.repository.AuthDiagnosticReportRepository;
import com.sysalin.tv.data.repository.MetaRepositoryImpl;
import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage;
import com.sysalin.tv.data.simkl.AndroidSimklSyncStorage;
import com.sysalin.tv.data.simkl.SimklApiClient;
import com.sysalin.tv.data.simkl.SimklApiConfiguration;
import com.sysalin.tv.data.simkl.SimklApiSyncRemote;
import com.sysalin.tv.data.simkl.SimklAuthRepository;
import com.sysalin.tv.data.simkl.SimklSyncRemote;
import com.sysalin.tv.data.simkl.SimklSyncRepository;
import com.sysalin.tv.data.simkl.SimklTrackingProgressProvider;
import com.sysalin.tv.domain.model.ServerConfiguration;
import com.squareup.moshi.Moshi;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;
import io.github.jan.supabase.auth.Auth;
import io.github.jan.supabase.postgrest.Postgrest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds the application-wide component, whose nested implementation keeps one provider per
 * singleton binding.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {

    /**
     * Each singleton binding gets one provider field here. The initialize methods assign those
     * fields once, each as a DoubleCheck wrapper around a SwitchingProvider tagged with a distinct
     * number.
     */
    private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {

        /**
         * Every SwitchingProvider receives this reference instead of the providers it may depend
         * on. It can reach other bindings only through this instance's fields, not through values
         * captured when it was built.
         */
        private final SingletonCImpl singletonCImpl = this;

        /**
         * These fields are not final because they are assigned in the initialize methods, not in a
         * constructor. A field read before its initialize step has run is still null.
         */
        Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

        Provider<AddonRepositoryImpl> addonRepositoryImplProvider;

        Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider;

        Provider<WatchProgressPreferences> watchProgressPreferencesProvider;

        Provider<MdbListTrackingProgressProvider> mdbListTrackingProgressProvider;

        Provider<SimklTrackingProgressProvider> simklTrackingProgressProvider;

        Provider<MetaRepositoryImpl> metaRepositoryImplProvider;

        Provider<SimklApiClient> provideSimklApiClientProvider;

        Provider<SimklApiConfiguration> provideSimklApiConfigurationProvider;

        Provider<SimklApiSyncRemote> simklApiSyncRemoteProvider;

        Provider<SimklAuthRepository> simklAuthRepositoryProvider;

        Provider<SimklSyncRepository> simklSyncRepositoryProvider;

        Provider<ProfileDataStore> profileDataStoreProvider;

        Provider<Auth> provideSupabaseAuthProvider;

        Provider<ProfileManager> profileManagerProvider;

        Provider<AuthManager> authManagerProvider;

        Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider;

        Provider<AndroidMdbListAuthPersistence> androidMdbListAuthPersistenceProvider;

        Provider<AddonSyncService> addonSyncServiceProvider;

        Provider<CollectionSyncService> collectionSyncServiceProvider;

        Provider<ServerRepository> repositoryProvider;

        Provider<AndroidSimklAuthStorage> androidSimklAuthStorageProvider;

        Provider<AddonEpisodeListService> addonEpisodeListServiceProvider;

        Provider<MdbListEpisodeMappingService> mdbListEpisodeMappingServiceProvider;

        Provider<TmdbService> tmdbServiceProvider;

        Provider<AuthDiagnosticReportRepository> authDiagnosticReportRepositoryProvider;

        Provider<AccountLocalDataResetService> accountLocalDataResetServiceProvider;

        Provider<AddonPreferences> addonPreferencesProvider;

        Provider<AndroidMdbListSyncStorage> androidMdbListSyncStorageProvider;

        Provider<AndroidServerPersistence> androidServerPersistenceProvider;

        Provider<AndroidSimklSyncStorage> androidSimklSyncStorageProvider;

        Provider<AndroidTvChannelManager> androidTvChannelManagerProvider;

        Provider<MdbListApiClient> apiProvider;

        Provider<MdbListAuthRepository> authProvider;

        Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider;

        Provider<MdbListAuthStore> authStoreProvider;

        Provider<SimklSyncRemote> bindSimklSyncRemoteProvider;

        Provider<CollectionsDataStore> collectionsDataStoreProvider;

        Provider<MdbListConfiguration> configurationProvider;

        Provider<MdbListHttpClient> httpProvider;

        Provider<MdbListScrobbleService> mdbListScrobbleServiceProvider;

        Provider<PluginDataStore> pluginDataStoreProvider;

        Provider<PluginSyncService> pluginSyncServiceProvider;

        Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider;

        Provider<ServerConfiguration> provideActiveServerConfigurationProvider;

        Provider<AddonApi> provideAddonApiProvider;

        Provider<OkHttpClient> provideAddonPermissiveOkHttpClientProvider;

        Provider<AuthDiagnosticReportApi> provideAuthDiagnosticReportApiProvider;

        Provider<OkHttpClient> provideCustomServerAuthHttpClientProvider;

        Provider<Moshi> provideMoshiProvider;

        Provider<OkHttpClient> provideOkHttpClientProvider;

        Provider<Retrofit> providePlaybackReportsRetrofitProvider;

        Provider<Retrofit> provideRetrofitProvider;

        Provider<OkHttpClient> provideSimklOkHttpClientProvider;

        Provider<SupabaseClient> provideSupabaseClientProvider;

        Provider<Postgrest> provideSupabasePostgrestProvider;

        Provider<TmdbApi> provideTmdbApiProvider;

        Provider<Retrofit> provideTmdbRetrofitProvider;

        Provider<TraktApi> provideTraktApiProvider;

        Provider<OkHttpClient> provideTraktOkHttpClientProvider;

        Provider<Retrofit> provideTraktRetrofitProvider;

        Provider<ServerCatalog> serverCatalogProvider;

        Provider<ServerConfigurationStore> serverConfigurationStoreProvider;

        Provider<SyncClientIdentity> syncClientIdentityProvider;

        Provider<MdbListSyncRepository> syncRepositoryProvider;

        Provider<TvChannelPreferences> tvChannelPreferencesProvider;

        /**
         * Nothing is constructed here. DoubleCheck.provider only wraps the given provider, and the
         * first get() on a wrapper builds the instance. Reordering these assignments therefore
         * creates no object earlier or later. Every field must still be assigned before any get()
         * can reach it.
         */
        @SuppressWarnings("unchecked")
        private void initialize(final ApplicationContextModule applicationContextModuleParam) {
            // DoubleCheck caches the first value from get() and returns it on every later call,
            // locking so that concurrent first calls still yield one instance. This makes each
            // binding a single shared object for the life of the component.
            this.serverConfigurationStoreProvider = DoubleCheck.provider(new SwitchingProvider<ServerConfigurationStore>(singletonCImpl, 5));
            this.provideActiveServerConfigurationProvider = DoubleCheck.provider(new SwitchingProvider<ServerConfiguration>(singletonCImpl, 4));
            this.provideSupabaseClientProvider = DoubleCheck.provider(new SwitchingProvider<SupabaseClient>(singletonCImpl, 3));
            this.provideSupabaseAuthProvider = DoubleCheck.provider(new SwitchingProvider<Auth>(singletonCImpl, 2));
            this.provideSupabasePostgrestProvider = DoubleCheck.provider(new SwitchingProvider<Postgrest>(singletonCImpl, 6));
            // Several fields share the type OkHttpClient, and Retrofit is shared the same way.
            // Each field has its own DoubleCheck wrapper, so each caches its own instance.
            // Swapping one field for another of the same type changes which cached client a
            // consumer gets.
            this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 7));
            this.provideCustomServerAuthHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 8));
            this.authSessionNoticeDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<AuthSessionNoticeDataStore>(singletonCImpl, 9));
            // The factory field is assigned before the data store field. Because creation is
            // deferred, this order does not decide construction order; the first get() call on
            // each decides it.
            this.profileDataStoreFactoryProvider = DoubleCheck.provider(new SwitchingProvider<ProfileDataStoreFactory>(singletonCImpl, 11));
            this.provideMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(singletonCImpl, 13));
            this.profileDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<ProfileDataStore>(singletonCImpl, 12));
            this.profileLockStateDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<ProfileLockStateDataStore>(singletonCImpl, 14));
            this.androidMdbListAuthPersistenceProvider = DoubleCheck.provider(new SwitchingProvider<AndroidMdbListAuthPersistence>(singletonCImpl, 16));
            this.authStoreProvider = DoubleCheck.provider(new SwitchingProvider<MdbListAuthStore>(singletonCImpl, 15));
            this.androidServerPersistenceProvider = DoubleCheck.provider(new SwitchingProvider<AndroidServerPersistence>(singletonCImpl, 18));
            this.syncClientIdentityProvider = DoubleCheck.provider(new SwitchingProvider<SyncClientIdentity>(singletonCImpl, 19));
            this.repositoryProvider = DoubleCheck.provider(new SwitchingProvider<ServerRepository>(singletonCImpl, 17));
            this.androidSimklAuthStorageProvider = DoubleCheck.provider(new SwitchingProvider<AndroidSimklAuthStorage>(singletonCImpl, 20));
            this.tvChannelPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<TvChannelPreferences>(singletonCImpl, 22));
            this.androidTvChannelManagerProvider = DoubleCheck.provider(new SwitchingProvider<AndroidTvChannelManager>(singletonCImpl, 21));
            // AccountLocalDataResetService is assigned after the storage providers it sits beside.
            // As with the others, this is only field assignment, and nothing is built until get()
            // is called.
            this.accountLocalDataResetServiceProvider = DoubleCheck.provider(new SwitchingProvider<AccountLocalDataResetService>(singletonCImpl, 10));
            this.providePlaybackReportsRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 25));
            this.provideAuthDiagnosticReportApiProvider = DoubleCheck.provider(new SwitchingProvider<AuthDiagnosticReportApi>(singletonCImpl, 24));
            this.authDiagnosticReportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthDiagnosticReportRepository>(singletonCImpl, 23));
            // AuthManager is the last field this method sets. By then every provider above it in
            // this method holds a wrapper, but the fields set in initialize2 to initialize4 are
            // still null until those methods run.
            this.authManagerProvider = DoubleCheck.provider(new SwitchingProvider<AuthManager>(singletonCImpl, 1));
        }

        /**
         * This method continues the field assignments. It relies on no instance existing yet, only
         * on the earlier method having assigned its fields before any get().
         */
        @SuppressWarnings("unchecked")
        private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
            this.profileManagerProvider = DoubleCheck.provider(new SwitchingProvider<ProfileManager>(singletonCImpl, 28));
            this.pluginDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<PluginDataStore>(singletonCImpl, 27));
            this.pluginSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<PluginSyncService>(singletonCImpl, 26));
            this.addonPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AddonPreferences>(singletonCImpl, 30));
            this.addonSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<AddonSyncService>(singletonCImpl, 29));
            this.collectionsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<CollectionsDataStore>(singletonCImpl, 32));
            this.collectionSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<CollectionSyncService>(singletonCImpl, 31));
            this.layoutPreferenceDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<LayoutPreferenceDataStore>(singletonCImpl, 34));
            // This OkHttpClient wrapper is distinct from the ones assigned in the first initialize
            // method. The Retrofit and AddonApi wrappers below it cache their own instances in
            // turn.
            this.provideAddonPermissiveOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 38));
            this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 37));
            this.provideAddonApiProvider = DoubleCheck.provider(new SwitchingProvider<AddonApi>(singletonCImpl, 36));
            this.addonRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AddonRepositoryImpl>(singletonCImpl, 35));
            this.homeCatalogSettingsSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<HomeCatalogSettingsSyncService>(singletonCImpl, 33));
            this.watchProgressPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<WatchProgressPreferences>(singletonCImpl, 40));
            this.androidMdbListSyncStorageProvider = DoubleCheck.provider(new SwitchingProvider<AndroidMdbListSyncStorage>(singletonCImpl, 44));
            this.configurationProvider = DoubleCheck.provider(new SwitchingProvider<MdbListConfiguration>(singletonCImpl, 47));
            this.httpProvider = DoubleCheck.provider(new SwitchingProvider<MdbListHttpClient>(singletonCImpl, 46));
            this.authProvider = DoubleCheck.provider(new SwitchingProvider<MdbListAuthRepository>(singletonCImpl, 48));
            this.apiProvider = DoubleCheck.provider(new SwitchingProvider<MdbListApiClient>(singletonCImpl, 45));
            this.syncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MdbListSyncRepository>(singletonCImpl, 43));
            this.mdbListScrobbleServiceProvider = DoubleCheck.provider(new SwitchingProvider<MdbListScrobbleService>(singletonCImpl, 49));
            this.serverCatalogProvider = DoubleCheck.provider(new SwitchingProvider<ServerCatalog>(singletonCImpl, 53));
            this.metaRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<MetaRepositoryImpl>(singletonCImpl, 52));
            this.addonEpisodeListServiceProvider = DoubleCheck.provider(new SwitchingProvider<AddonEpisodeListService>(singletonCImpl, 51));
            this.provideTmdbRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 55));
        }

        /**
         * The raw SwitchingProvider constructions below are why rawtypes is suppressed here.
         * Without type arguments, the compiler cannot check that each field's type matches what
         * its provider returns.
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
            // These SwitchingProvider instances are created without a type argument. The
            // assignment compiles only because the raw type is accepted for these provider fields.
            this.traktAuthDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 63));
            this.traktAuthServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 62));
            this.traktSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 64));
            this.traktEpisodeMappingServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 65));
            this.watchedSeriesStateHolderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 66));
            this.traktProgressServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 58));
            this.traktTrackingProgressProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 57));
            this.provideSimklOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 71));
            this.provideSimklApiConfigurationProvider = DoubleCheck.provider(new SwitchingProvider<SimklApiConfiguration>(singletonCImpl, 72));
            this.provideSimklApiClientProvider = DoubleCheck.provider(new SwitchingProvider<SimklApiClient>(singletonCImpl, 70));
            // Two fields are set here. simklApiSyncRemoteProvider holds the bare
            // SwitchingProvider, without DoubleCheck, so each get() on it is not cached by this
            // component. bindSimklSyncRemoteProvider wraps that same provider in DoubleCheck and
            // caches one instance for the SimklSyncRemote type. The raw Provider cast lets a
            // provider of SimklApiSyncRemote be wrapped for the SimklSyncRemote field.
            this.bindSimklSyncRemoteProvider = DoubleCheck.provider((Provider) (this.simklApiSyncRemoteProvider = new SwitchingProvider<SimklApiSyncRemote>(singletonCImpl, 69)));
            this.androidSimklSyncStorageProvider = DoubleCheck.provider(new SwitchingProvider<AndroidSimklSyncStorage>(singletonCImpl, 73));
            this.simklAuthRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SimklAuthRepository>(singletonCImpl, 74));
            this.simklSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SimklSyncRepository>(singletonCImpl, 68));
            this.simklTrackingProgressProvider = DoubleCheck.provider(new SwitchingProvider<SimklTrackingProgressProvider>(singletonCImpl, 67));
            // The registry is assigned after the MdbList, Trakt and Simkl tracking progress
            // providers. Since nothing is built during assignment, what it actually receives
            // depends on those fields being set before its first get(), not on their position
            // here.
            this.trackingProgressProviderRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 41));
            this.watchStateMutationStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 75));
        }

        /**
         * This is the last assignment step. Once it has run, every provider field shown in these
         * methods holds a wrapper, and get() on any of them can build its instance.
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
            this.providerCredentialSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 82));
            this.mediaServerSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 86));
            this.tmdbSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 87));
            this.continueWatchingEnrichmentCacheProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 88));
            this.profileSettingsSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 81));
            this.profileSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 89));
            this.providePluginManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 90));
            this.mdbListHistoryServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 94));
            this.mdbListTrackingHistoryWriterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 93));
            this.traktTrackingHistoryWriterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 95));
            this.simklMutationServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 97));
            this.simklTrackingHistoryWriterProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 96));
            // The history writer registry comes after the MdbList, Trakt and Simkl history
            // writers. As with the progress registry, the position only matters in that all of
            // them must be assigned before the registry's first get().
            this.trackingHistoryWriterRegistryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 92));
            this.tmdbMetadataServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 100));
            this.serverMatcherProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 99));
            // This is the final assignment, and its number differs from every other in these
            // methods. Adding a binding means picking a number not used elsewhere in the
            // component.
            this.serverWatchedProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 98));
        }
    }
}
