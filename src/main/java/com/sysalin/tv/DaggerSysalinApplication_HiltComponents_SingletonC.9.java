package com.sysalin.tv;

import com.sysalin.tv.core.auth.AccountLocalDataResetService;
import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.di.MdbListModule_ApiFactory;
import com.sysalin.tv.core.di.MdbListModule_AuthFactory;
import com.sysalin.tv.core.di.MdbListModule_AuthStoreFactory;
import com.sysalin.tv.core.di.MdbListModule_ConfigurationFactory;
import com.sysalin.tv.core.di.MdbListModule_HttpFactory;
import com.sysalin.tv.core.di.MdbListModule_SyncRepositoryFactory;
import com.sysalin.tv.core.di.MediaServerModule_RepositoryFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAddonApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAddonPermissiveOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideAuthDiagnosticReportApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideCustomServerAuthHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideMoshiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvidePlaybackReportsRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSimklApiClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSimklApiConfigurationFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSimklOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTmdbApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTmdbRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTraktApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTraktOkHttpClientFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideTraktRetrofitFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideActiveServerConfigurationFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabaseAuthFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabaseClientFactory;
import com.sysalin.tv.core.di.SupabaseModule_ProvideSupabasePostgrestFactory;
import com.sysalin.tv.core.profile.ProfileManager;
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
import com.sysalin.tv.core.sync.androidtv.TvChannelPreferences;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry;
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry;
import com.sysalin.tv.data.local.AddonPreferences;
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore;
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore;
import com.sysalin.tv.data.local.CollectionsDataStore;
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache;
import com.sysalin.tv.data.local.DebridSettingsDataStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.LibraryPreferences;
import com.sysalin.tv.data.local.MDBListSettingsDataStore;
import com.sysalin.tv.data.local.PluginDataStore;
import com.sysalin.tv.data.local.ProfileDataStore;
import com.sysalin.tv.data.local.ProfileDataStoreFactory;
import com.sysalin.tv.data.local.ProfileLockStateDataStore;
import com.sysalin.tv.data.local.ServerConfigurationStore;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.local.TraktAuthDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchProgressPreferences;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;
import com.sysalin.tv.data.mdblist.AndroidMdbListAuthPersistence;
import com.sysalin.tv.data.mdblist.AndroidMdbListSyncStorage;
import com.sysalin.tv.data.mdblist.MdbListEpisodeMappingService;
import com.sysalin.tv.data.mdblist.MdbListHistoryService;
import com.sysalin.tv.data.mdblist.MdbListScrobbleService;
import com.sysalin.tv.data.mdblist.MdbListTrackingHistoryWriter;
import com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider;
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.mediaserver.ServerMatcher;
import com.sysalin.tv.data.mediaserver.ServerWatched;
import com.sysalin.tv.data.remote.supabase.SupabaseLibrarySyncRemoteDataSource;
import com.sysalin.tv.data.repository.AddonEpisodeListService;
import com.sysalin.tv.data.repository.AddonRepositoryImpl;
import com.sysalin.tv.data.repository.AuthDiagnosticReportRepository;
import com.sysalin.tv.data.repository.MetaRepositoryImpl;
import com.sysalin.tv.data.repository.TraktAuthService;
import com.sysalin.tv.data.repository.TraktEpisodeMappingService;
import com.sysalin.tv.data.repository.TraktProgressService;
import com.sysalin.tv.data.repository.TraktTrackingHistoryWriter;
import com.sysalin.tv.data.repository.TraktTrackingProgressProvider;
import com.sysalin.tv.data.repository.WatchProgressRepositoryImpl;
import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage;
import com.sysalin.tv.data.simkl.AndroidSimklSyncStorage;
import com.sysalin.tv.data.simkl.SimklApiSyncRemote;
import com.sysalin.tv.data.simkl.SimklAuthRepository;
import com.sysalin.tv.data.simkl.SimklMutationService;
import com.sysalin.tv.data.simkl.SimklSyncRepository;
import com.sysalin.tv.data.simkl.SimklTrackingHistoryWriter;
import com.sysalin.tv.data.simkl.SimklTrackingProgressProvider;
import com.sysalin.tv.di.PluginModule_ProvidePluginManagerFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

/**
 * Holds the application-wide object graph. Objects are built on demand through SwitchingProvider.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {

    /**
     * The component implementation. Its provider fields are what each case below calls get() on.
     */
    private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {

        /**
         * Self-reference, so code can pass this component under the same name used everywhere else
         * in the class.
         */
        private final SingletonCImpl singletonCImpl = this;

        /**
         * One provider class serves many bindings by switching on an integer id. Adding a binding
         * means adding an id and a case, not a new class.
         */
        private static final class SwitchingProvider<T> implements Provider<T> {

            /**
             * The component whose provider fields supply every dependency a case needs.
             */
            private final SingletonCImpl singletonCImpl;

            /**
             * Fixed at construction, so each instance always produces the same binding.
             */
            private final int id;

            // Builds the singleton-scoped object whose binding id is in the range 0..99.
            @SuppressWarnings("unchecked")
            private T get0() {
                // The id chooses exactly one case, and the cast to T is unchecked. If a provider
                // is created with an id whose object is not its declared type, nothing fails here.
                // Because of erasure, the ClassCastException comes later, wherever the caller uses
                // the result as T.
                switch (id) {
                    case 0: // com.sysalin.tv.core.sync.StartupSyncService 
                    // This constructor takes 19 arguments, matched by position to the
                    // constructor's parameters. Each one is fetched through its provider field
                    // when this case runs, so asking for this object also resolves every service
                    // it lists. If the constructor signature changes, this argument list must
                    // change in the same order.
                    return (T) new StartupSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.pluginSyncServiceProvider.get(), singletonCImpl.addonSyncServiceProvider.get(), singletonCImpl.collectionSyncServiceProvider.get(), singletonCImpl.homeCatalogSettingsSyncServiceProvider.get(), singletonCImpl.watchProgressSyncServiceProvider.get(), singletonCImpl.librarySyncServiceProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.profileSettingsSyncServiceProvider.get(), singletonCImpl.providerCredentialSyncServiceProvider.get(), singletonCImpl.profileSyncServiceProvider.get(), singletonCImpl.providePluginManagerProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.watchProgressRepositoryImplProvider.get(), singletonCImpl.libraryRepositoryImplProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.startupSyncPreferencesProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get());

                    case 1: // com.sysalin.tv.core.auth.AuthManager 
                    // Two HTTP clients are passed here. The third argument is the shared client
                    // from id 7, built from the application context. The fourth comes from id 8,
                    // which takes no arguments. Arguments match the constructor by position alone,
                    // so swapping two arguments of the same type would still compile but would
                    // wire the wrong client.
                    return (T) new AuthManager(singletonCImpl.provideSupabaseAuthProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideCustomServerAuthHttpClientProvider.get(), singletonCImpl.authSessionNoticeDataStoreProvider.get(), singletonCImpl.accountLocalDataResetServiceProvider.get(), singletonCImpl.authDiagnosticReportRepositoryProvider.get(), singletonCImpl.provideActiveServerConfigurationProvider.get());

                    case 2:
                    return (T) SupabaseModule_ProvideSupabaseAuthFactory.provideSupabaseAuth(singletonCImpl.provideSupabaseClientProvider.get());

                    case 3:
                    // The Supabase client depends on the active server configuration (id 4), and
                    // that configuration is read from ServerConfigurationStore (id 5). So the
                    // first request for auth (id 2) or Postgrest (id 6) walks the chain 2 or 6,
                    // then 3, then 4, then 5.
                    return (T) SupabaseModule_ProvideSupabaseClientFactory.provideSupabaseClient(singletonCImpl.provideActiveServerConfigurationProvider.get());

                    case 4:
                    // The configuration comes from the store, so the server the Supabase client
                    // targets is whatever the store holds when this case first runs.
                    return (T) SupabaseModule_ProvideActiveServerConfigurationFactory.provideActiveServerConfiguration(singletonCImpl.serverConfigurationStoreProvider.get());

                    case 5: // com.sysalin.tv.data.local.ServerConfigurationStore 
                    // The application context is fetched from the context module on each use
                    // rather than held in a field of this case.
                    return (T) new ServerConfigurationStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 6:
                    return (T) SupabaseModule_ProvideSupabasePostgrestFactory.provideSupabasePostgrest(singletonCImpl.provideSupabaseClientProvider.get());

                    case 7:
                    return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 8:
                    return (T) NetworkModule_ProvideCustomServerAuthHttpClientFactory.provideCustomServerAuthHttpClient();

                    case 9: // com.sysalin.tv.data.local.AuthSessionNoticeDataStore 
                    return (T) new AuthSessionNoticeDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 10: // com.sysalin.tv.core.auth.AccountLocalDataResetService 
                    // The credential-store set is obtained through a method call rather than a
                    // provider field. That call is therefore evaluated every time this case runs.
                    // The same call is used for ProfileManager at id 28.
                    return (T) new AccountLocalDataResetService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileDataStoreProvider.get(), singletonCImpl.profileLockStateDataStoreProvider.get(), singletonCImpl.setOfProfileScopedCredentialStore(), singletonCImpl.androidTvChannelManagerProvider.get());

                    case 11: // com.sysalin.tv.data.local.ProfileDataStoreFactory 
                    return (T) new ProfileDataStoreFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 12: // com.sysalin.tv.data.local.ProfileDataStore 
                    // The profile data store uses the Moshi binding at id 13, which takes no
                    // arguments.
                    return (T) new ProfileDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMoshiProvider.get());

                    case 13:
                    return (T) NetworkModule_ProvideMoshiFactory.provideMoshi();

                    case 14: // com.sysalin.tv.data.local.ProfileLockStateDataStore 
                    return (T) new ProfileLockStateDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 15:
                    // The MDBList auth store combines its own persistence (id 16) with the profile
                    // data store (id 12). Several MDBList bindings read it: ids 42, 43, 45 and 48.
                    return (T) MdbListModule_AuthStoreFactory.authStore(singletonCImpl.androidMdbListAuthPersistenceProvider.get(), singletonCImpl.profileDataStoreProvider.get());

                    case 16: // com.sysalin.tv.data.mdblist.AndroidMdbListAuthPersistence 
                    return (T) new AndroidMdbListAuthPersistence(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 17:
                    // The media-server repository is keyed by sync client identity and the profile
                    // data store. ServerCatalog, ServerWatched, ServerMatcher and
                    // MediaServerSyncService all take it through this same provider field.
                    return (T) MediaServerModule_RepositoryFactory.repository(singletonCImpl.androidServerPersistenceProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.profileDataStoreProvider.get());

                    case 18: // com.sysalin.tv.data.mediaserver.AndroidServerPersistence 
                    return (T) new AndroidServerPersistence(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 19: // com.sysalin.tv.core.sync.SyncClientIdentity 
                    return (T) new SyncClientIdentity(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 20: // com.sysalin.tv.data.simkl.AndroidSimklAuthStorage 
                    // The Simkl auth storage is tied to the profile data store at id 12, as the
                    // MDBList auth store is at id 15.
                    return (T) new AndroidSimklAuthStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileDataStoreProvider.get());

                    case 21: // com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager 
                    return (T) new AndroidTvChannelManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.tvChannelPreferencesProvider.get());

                    case 22: // com.sysalin.tv.core.sync.androidtv.TvChannelPreferences 
                    return (T) new TvChannelPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 23: // com.sysalin.tv.data.repository.AuthDiagnosticReportRepository 
                    return (T) new AuthDiagnosticReportRepository(singletonCImpl.provideAuthDiagnosticReportApiProvider.get(), singletonCImpl.provideMoshiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 24:
                    // The auth diagnostic API is built on the Retrofit instance named for playback
                    // reports (id 25), not on the addon, TMDB or Trakt instances.
                    return (T) NetworkModule_ProvideAuthDiagnosticReportApiFactory.provideAuthDiagnosticReportApi(singletonCImpl.providePlaybackReportsRetrofitProvider.get());

                    case 25:
                    // This Retrofit instance uses the shared client from id 7 and the Moshi
                    // instance from id 13.
                    return (T) NetworkModule_ProvidePlaybackReportsRetrofitFactory.providePlaybackReportsRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 26: // com.sysalin.tv.core.sync.PluginSyncService 
                    return (T) new PluginSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.pluginDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 27: // com.sysalin.tv.data.local.PluginDataStore 
                    // Plugin data needs both the profile store factory (id 11) and ProfileManager
                    // (id 28).
                    return (T) new PluginDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMoshiProvider.get(), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 28: // com.sysalin.tv.core.profile.ProfileManager 
                    // ProfileManager is built from the profile data store, its factory, the
                    // credential-store set and the context. Most profile-scoped stores below take
                    // this instance together with the factory.
                    return (T) new ProfileManager(singletonCImpl.profileDataStoreProvider.get(), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.setOfProfileScopedCredentialStore(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 29: // com.sysalin.tv.core.sync.AddonSyncService 
                    return (T) new AddonSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.addonPreferencesProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 30: // com.sysalin.tv.data.local.AddonPreferences 
                    return (T) new AddonPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 31: // com.sysalin.tv.core.sync.CollectionSyncService 
                    return (T) new CollectionSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 32: // com.sysalin.tv.data.local.CollectionsDataStore 
                    return (T) new CollectionsDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 33: // com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService 
                    return (T) new HomeCatalogSettingsSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.collectionsDataStoreProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 34: // com.sysalin.tv.data.local.LayoutPreferenceDataStore 
                    return (T) new LayoutPreferenceDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 35: // com.sysalin.tv.data.repository.AddonRepositoryImpl 
                    // The addon repository depends on the addon sync service at id 29. That
                    // service does not take this repository back as an argument.
                    return (T) new AddonRepositoryImpl(singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonPreferencesProvider.get(), singletonCImpl.addonSyncServiceProvider.get(), singletonCImpl.authManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

                    case 36:
                    return (T) NetworkModule_ProvideAddonApiFactory.provideAddonApi(singletonCImpl.provideRetrofitProvider.get());

                    case 37:
                    // Addon requests use Retrofit over the permissive client from id 38, not the
                    // shared client from id 7 directly.
                    return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideAddonPermissiveOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 38:
                    // The permissive client for addons takes the shared client from id 7 as an
                    // input. Any setting on the shared client can therefore reach addon traffic
                    // through this binding.
                    return (T) NetworkModule_ProvideAddonPermissiveOkHttpClientFactory.provideAddonPermissiveOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get());

                    case 39: // com.sysalin.tv.core.sync.WatchProgressSyncService 
                    // Watch progress sync and watched-items sync at id 79 take the same mutation
                    // store (id 75), registry (id 41) and Trakt settings (id 64).
                    return (T) new WatchProgressSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.watchStateMutationStoreProvider.get());

                    case 40: // com.sysalin.tv.data.local.WatchProgressPreferences 
                    return (T) new WatchProgressPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 41: // com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry 
                    // The registry receives a set produced by a method call, not a single
                    // provider. The per-service providers built at ids 42, 57 and 67 are separate
                    // bindings.
                    return (T) new TrackingProgressProviderRegistry(singletonCImpl.setOfTrackingProgressProvider());

                    case 42: // com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider 
                    return (T) new MdbListTrackingProgressProvider(singletonCImpl.syncRepositoryProvider.get(), singletonCImpl.mdbListScrobbleServiceProvider.get(), singletonCImpl.mdbListEpisodeMappingServiceProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

                    case 43:
                    return (T) MdbListModule_SyncRepositoryFactory.syncRepository(singletonCImpl.androidMdbListSyncStorageProvider.get(), singletonCImpl.authStoreProvider.get(), singletonCImpl.apiProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 44: // com.sysalin.tv.data.mdblist.AndroidMdbListSyncStorage 
                    return (T) new AndroidMdbListSyncStorage(singletonCImpl.profileDataStoreFactoryProvider.get());

                    case 45:
                    // The MDBList API and the auth object at id 48 share the same HTTP binding (id
                    // 46) and the same auth store (id 15). The auth object also shares the
                    // configuration at id 47 with the HTTP binding.
                    return (T) MdbListModule_ApiFactory.api(singletonCImpl.httpProvider.get(), singletonCImpl.authProvider.get(), singletonCImpl.authStoreProvider.get());

                    case 46:
                    // The HTTP object depends only on the configuration from id 47, which takes no
                    // arguments.
                    return (T) MdbListModule_HttpFactory.http(singletonCImpl.configurationProvider.get());

                    case 47:
                    return (T) MdbListModule_ConfigurationFactory.configuration();

                    case 48:
                    return (T) MdbListModule_AuthFactory.auth(singletonCImpl.httpProvider.get(), singletonCImpl.configurationProvider.get(), singletonCImpl.authStoreProvider.get());

                    case 49: // com.sysalin.tv.data.mdblist.MdbListScrobbleService 
                    return (T) new MdbListScrobbleService(singletonCImpl.apiProvider.get(), singletonCImpl.syncRepositoryProvider.get());

                    case 50: // com.sysalin.tv.data.mdblist.MdbListEpisodeMappingService 
                    // Episode mapping for MDBList uses the addon episode list (id 51) plus both
                    // the raw TMDB API (id 54) and the TMDB service (id 56).
                    return (T) new MdbListEpisodeMappingService(singletonCImpl.addonEpisodeListServiceProvider.get(), singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.tmdbServiceProvider.get());

                    case 51: // com.sysalin.tv.data.repository.AddonEpisodeListService 
                    return (T) new AddonEpisodeListService(singletonCImpl.metaRepositoryImplProvider.get());

                    case 52: // com.sysalin.tv.data.repository.MetaRepositoryImpl 
                    // The addon API here is the same binding used by AddonRepositoryImpl at id 35.
                    return (T) new MetaRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.serverCatalogProvider.get());

                    case 53: // com.sysalin.tv.data.mediaserver.ServerCatalog 
                    // ServerCatalog needs the addon repository. MetaRepositoryImpl at id 52 needs
                    // both this catalog and the addon repository, so requesting meta data also
                    // builds the addon stack.
                    return (T) new ServerCatalog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.repositoryProvider.get(), singletonCImpl.addonRepositoryImplProvider.get());

                    case 54:
                    return (T) NetworkModule_ProvideTmdbApiFactory.provideTmdbApi(singletonCImpl.provideTmdbRetrofitProvider.get());

                    case 55:
                    // TMDB Retrofit also uses the shared client from id 7. Both the TMDB API (id
                    // 54) and TmdbService (id 56) go through this instance.
                    return (T) NetworkModule_ProvideTmdbRetrofitFactory.provideTmdbRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 56: // com.sysalin.tv.core.tmdb.TmdbService 
                    return (T) new TmdbService(singletonCImpl.provideTmdbApiProvider.get());

                    case 57: // com.sysalin.tv.data.repository.TraktTrackingProgressProvider 
                    return (T) new TraktTrackingProgressProvider(singletonCImpl.traktProgressServiceProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get());

                    case 58: // com.sysalin.tv.data.repository.TraktProgressService 
                    // This constructor takes 10 positional arguments. It draws on the Trakt API,
                    // auth, episode mapping and watched-series state alongside meta and TMDB
                    // lookups.
                    return (T) new TraktProgressService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.traktEpisodeMappingServiceProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get());

                    case 59:
                    return (T) NetworkModule_ProvideTraktApiFactory.provideTraktApi(singletonCImpl.provideTraktRetrofitProvider.get());

                    case 60:
                    return (T) NetworkModule_ProvideTraktRetrofitFactory.provideTraktRetrofit(singletonCImpl.provideTraktOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

                    case 61:
                    // The Trakt client is derived from the shared client at id 7. The Simkl client
                    // at id 71 is built without any input.
                    return (T) NetworkModule_ProvideTraktOkHttpClientFactory.provideTraktOkHttpClient(singletonCImpl.provideOkHttpClientProvider.get());

                    case 62: // com.sysalin.tv.data.repository.TraktAuthService 
                    return (T) new TraktAuthService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthDataStoreProvider.get(), singletonCImpl.authSessionNoticeDataStoreProvider.get());

                    case 63: // com.sysalin.tv.data.local.TraktAuthDataStore 
                    return (T) new TraktAuthDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 64: // com.sysalin.tv.data.local.TraktSettingsDataStore 
                    return (T) new TraktSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 65: // com.sysalin.tv.data.repository.TraktEpisodeMappingService 
                    // Trakt episode mapping reuses the addon episode list at id 51, the same one
                    // MDBList mapping uses at id 50.
                    return (T) new TraktEpisodeMappingService(singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get(), singletonCImpl.addonEpisodeListServiceProvider.get());

                    case 66: // com.sysalin.tv.data.local.WatchedSeriesStateHolder 
                    return (T) new WatchedSeriesStateHolder(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 67: // com.sysalin.tv.data.simkl.SimklTrackingProgressProvider 
                    return (T) new SimklTrackingProgressProvider(singletonCImpl.simklSyncRepositoryProvider.get(), singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get());

                    case 68: // com.sysalin.tv.data.simkl.SimklSyncRepository 
                    // The sync engine comes from a method call and is evaluated each time this
                    // case runs. The other four arguments come from provider fields.
                    return (T) new SimklSyncRepository(singletonCImpl.simklSyncEngine(), singletonCImpl.androidSimklSyncStorageProvider.get(), singletonCImpl.simklAuthRepositoryProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 69: // com.sysalin.tv.data.simkl.SimklApiSyncRemote 
                    return (T) new SimklApiSyncRemote(singletonCImpl.provideSimklApiClientProvider.get());

                    case 70:
                    // The Simkl API client reads its auth storage (id 20) directly, and so does
                    // SimklAuthRepository at id 74.
                    return (T) NetworkModule_ProvideSimklApiClientFactory.provideSimklApiClient(singletonCImpl.provideSimklOkHttpClientProvider.get(), singletonCImpl.provideSimklApiConfigurationProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get());

                    case 71:
                    // This client takes no arguments and does not depend on the shared client at
                    // id 7.
                    return (T) NetworkModule_ProvideSimklOkHttpClientFactory.provideSimklOkHttpClient();

                    case 72:
                    return (T) NetworkModule_ProvideSimklApiConfigurationFactory.provideSimklApiConfiguration();

                    case 73: // com.sysalin.tv.data.simkl.AndroidSimklSyncStorage 
                    return (T) new AndroidSimklSyncStorage(singletonCImpl.profileDataStoreFactoryProvider.get());

                    case 74: // com.sysalin.tv.data.simkl.SimklAuthRepository 
                    return (T) new SimklAuthRepository(singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.provideSimklApiConfigurationProvider.get(), singletonCImpl.androidSimklAuthStorageProvider.get());

                    case 75: // com.sysalin.tv.core.sync.WatchStateMutationStore 
                    return (T) new WatchStateMutationStore(singletonCImpl.profileDataStoreFactoryProvider.get());

                    case 76: // com.sysalin.tv.core.sync.LibrarySyncService 
                    return (T) new LibrarySyncService(singletonCImpl.supabaseLibrarySyncRemoteDataSourceProvider.get(), singletonCImpl.libraryPreferencesProvider.get());

                    case 77: // com.sysalin.tv.data.remote.supabase.SupabaseLibrarySyncRemoteDataSource 
                    return (T) new SupabaseLibrarySyncRemoteDataSource(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 78: // com.sysalin.tv.data.local.LibraryPreferences 
                    return (T) new LibraryPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 79: // com.sysalin.tv.core.sync.WatchedItemsSyncService 
                    return (T) new WatchedItemsSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.watchStateMutationStoreProvider.get());

                    case 80: // com.sysalin.tv.data.local.WatchedItemsPreferences 
                    return (T) new WatchedItemsPreferences(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 81: // com.sysalin.tv.core.sync.ProfileSettingsSyncService 
                    // This service needs the provider credential sync (id 82) and the media-server
                    // sync (id 86). The first request for it also constructs both of those
                    // services and their data stores.
                    return (T) new ProfileSettingsSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.syncClientIdentityProvider.get(), singletonCImpl.providerCredentialSyncServiceProvider.get(), singletonCImpl.mediaServerSyncServiceProvider.get(), singletonCImpl.tmdbSettingsDataStoreProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get());

                    case 82: // com.sysalin.tv.core.sync.ProviderCredentialSyncService 
                    return (T) new ProviderCredentialSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.mDBListSettingsDataStoreProvider.get(), singletonCImpl.animeSkipSettingsDataStoreProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 83: // com.sysalin.tv.data.local.DebridSettingsDataStore 
                    return (T) new DebridSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 84: // com.sysalin.tv.data.local.MDBListSettingsDataStore 
                    return (T) new MDBListSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 85: // com.sysalin.tv.data.local.AnimeSkipSettingsDataStore 
                    return (T) new AnimeSkipSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 86: // com.sysalin.tv.core.sync.MediaServerSyncService 
                    return (T) new MediaServerSyncService(singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.repositoryProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 87: // com.sysalin.tv.data.local.TmdbSettingsDataStore 
                    return (T) new TmdbSettingsDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

                    case 88: // com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache 
                    return (T) new ContinueWatchingEnrichmentCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.profileManagerProvider.get());

                    case 89: // com.sysalin.tv.core.sync.ProfileSyncService 
                    return (T) new ProfileSyncService(singletonCImpl.authManagerProvider.get(), singletonCImpl.provideSupabasePostgrestProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.syncClientIdentityProvider.get());

                    case 90:
                    // The plugin manager is built with no arguments from this component.
                    return (T) PluginModule_ProvidePluginManagerFactory.providePluginManager();

                    case 91: // com.sysalin.tv.data.repository.WatchProgressRepositoryImpl 
                    // This constructor takes 15 positional arguments, including both sync services
                    // (ids 39 and 79) and both tracking registries (ids 41 and 92). The order must
                    // follow the constructor's parameters.
                    return (T) new WatchProgressRepositoryImpl(singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.layoutPreferenceDataStoreProvider.get(), singletonCImpl.watchProgressSyncServiceProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.authManagerProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.trackingHistoryWriterRegistryProvider.get(), singletonCImpl.watchStateMutationStoreProvider.get(), singletonCImpl.serverWatchedProvider.get(), singletonCImpl.addonEventDispatcherProvider.get());

                    case 92: // com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry 
                    // As with id 41, the registry gets its writers through a set-building method.
                    // The writers built at ids 93, 95 and 96 are separate bindings.
                    return (T) new TrackingHistoryWriterRegistry(singletonCImpl.setOfTrackingHistoryWriter());

                    case 93: // com.sysalin.tv.data.mdblist.MdbListTrackingHistoryWriter 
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
                    // ServerWatched gets the same repository, matcher and catalog provider fields
                    // that other media-server bindings use.
                    return (T) new ServerWatched(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.repositoryProvider.get(), singletonCImpl.serverMatcherProvider.get(), singletonCImpl.serverCatalogProvider.get());

                    case 99: // com.sysalin.tv.data.mediaserver.ServerMatcher 
                    // ServerMatcher takes both the TMDB service at id 56 and a separate TMDB
                    // metadata provider field. They are two different bindings.
                    return (T) new ServerMatcher(singletonCImpl.repositoryProvider.get(), singletonCImpl.tmdbServiceProvider.get(), singletonCImpl.metaRepositoryImplProvider.get(), singletonCImpl.tmdbMetadataServiceProvider.get());

                    // Any id that no case above handles ends here. The id is used as the error
                    // message, so a wrong routing shows which number was passed.
                    default: throw new AssertionError(id);
                }
            }
        }
    }
}
