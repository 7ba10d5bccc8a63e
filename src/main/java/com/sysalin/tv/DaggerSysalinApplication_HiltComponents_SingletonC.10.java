package com.sysalin.tv;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import com.sysalin.tv.core.debrid.DirectDebridResolver;
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer;
import com.sysalin.tv.core.debrid.PremiumizeDirectDebridResolver;
import com.sysalin.tv.core.debrid.PremiumizeDirectDownloadFileSelector;
import com.sysalin.tv.core.debrid.RealDebridDirectDebridResolver;
import com.sysalin.tv.core.debrid.RealDebridFileSelector;
import com.sysalin.tv.core.debrid.TorboxDirectDebridResolver;
import com.sysalin.tv.core.debrid.TorboxFileSelector;
import com.sysalin.tv.core.deeplink.DeepLinkHandler;
import com.sysalin.tv.core.di.NetworkModule_ProvideParentalGuideApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideParentalGuideRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvidePlaybackIssueReportApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideRealDebridApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideRealDebridRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSupportersApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideSupportersRetrofitFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideUniqueContributionsApiFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideUniqueContributionsBaseUrlFactory;
import com.sysalin.tv.core.di.NetworkModule_ProvideUniqueContributionsRetrofitFactory;
import com.sysalin.tv.core.player.SubtitleFileCache;
import com.sysalin.tv.core.streams.StreamBadgePresentation;
import com.sysalin.tv.core.streams.YouTubeStreamResolver;
import com.sysalin.tv.core.tracking.TrackingSourceController;
import com.sysalin.tv.data.local.AudioDelayRouteDataStore;
import com.sysalin.tv.data.local.BingeGroupCacheDataStore;
import com.sysalin.tv.data.local.DiscoverSelectionDataStore;
import com.sysalin.tv.data.local.SearchHistoryDataStore;
import com.sysalin.tv.data.local.StreamLinkCacheDataStore;
import com.sysalin.tv.data.local.TrackPreferenceDataStore;
import com.sysalin.tv.data.mediaserver.ServerPlayback;
import com.sysalin.tv.data.remote.ServerDiscoveryService;
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource;
import com.sysalin.tv.data.repository.GitHubContributorsRepository;
import com.sysalin.tv.data.repository.MembershipOverviewRepository;
import com.sysalin.tv.data.repository.ParentalGuideRepository;
import com.sysalin.tv.data.repository.PlaybackIssueReportRepository;
import com.sysalin.tv.data.repository.SponsorsRepository;
import com.sysalin.tv.data.repository.SubtitleRepositoryImpl;
import com.sysalin.tv.data.repository.SupportersRepository;
import com.sysalin.tv.data.repository.TraktCommentsService;
import com.sysalin.tv.data.repository.TraktRelatedService;
import com.sysalin.tv.data.simkl.SimklRelatedService;
import com.sysalin.tv.launcher.AppIconManager;
import com.sysalin.tv.ui.screens.detail.MetaDetailsSessionState;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * This is the root dependency graph. Builder yields the singleton component, and the nested
 * builders create service, activity-retained, activity and fragment components that all hold a
 * reference back to it.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {
  /**
   * The singleton component holds the application-wide providers that every child component reads
   * through its singletonCImpl field.
   */
  private static final class SingletonCImpl extends SysalinApplication_HiltComponents.SingletonC {
    private final SingletonCImpl singletonCImpl = this;

    /**
     * One provider class serves many bindings. The numeric id, fixed at construction, decides what
     * get() builds, so ids must stay unique and must match the case labels below.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      /**
       * Every branch casts its result to T unchecked. Whoever creates a provider with a given id
       * must declare the matching T, or the ClassCastException surfaces only where the caller uses
       * the value.
       */
      @SuppressWarnings("unchecked")
      private T get2() {
        // This group serves ids 200 to 242 only. An id such as 243 reaches the default branch even
        // though 243 / 100 routes it here.
        switch (id) {
          case 200: // com.sysalin.tv.data.repository.TraktCommentsService
          return (T) new TraktCommentsService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get());

          case 201: // com.sysalin.tv.data.repository.TraktRelatedService
          return (T) new TraktRelatedService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktAuthServiceProvider.get());

          case 202: // com.sysalin.tv.data.simkl.SimklRelatedService
          return (T) new SimklRelatedService(singletonCImpl.provideSimklApiClientProvider.get(), singletonCImpl.simklIdResolverProvider.get());

          case 203: // com.sysalin.tv.ui.screens.detail.MetaDetailsSessionState
          // This binding has no dependencies. Each call to this branch builds a fresh object, and
          // the provider wrapping the id decides whether it is reused.
          return (T) new MetaDetailsSessionState();

          case 204: // com.sysalin.tv.data.repository.SubtitleRepositoryImpl
          return (T) new SubtitleRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonApiProvider.get(), singletonCImpl.addonRepositoryImplProvider.get());

          case 205: // com.sysalin.tv.data.repository.ParentalGuideRepository
          return (T) new ParentalGuideRepository(singletonCImpl.provideParentalGuideApiProvider.get());

          case 206:
          // This builds the API from whatever Retrofit instance the parental-guide Retrofit
          // provider returns. It does not build its own.
          return (T) NetworkModule_ProvideParentalGuideApiFactory.provideParentalGuideApi(singletonCImpl.provideParentalGuideRetrofitProvider.get());

          case 207:
          return (T) NetworkModule_ProvideParentalGuideRetrofitFactory.provideParentalGuideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 208: // com.sysalin.tv.data.local.StreamLinkCacheDataStore
          // The local data stores in this group (ids 208 to 211, 228 and 229) all take the same
          // pair of inputs: the profile data store factory and the profile manager.
          return (T) new StreamLinkCacheDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 209: // com.sysalin.tv.data.local.BingeGroupCacheDataStore
          return (T) new BingeGroupCacheDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 210: // com.sysalin.tv.data.local.TrackPreferenceDataStore
          return (T) new TrackPreferenceDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 211: // com.sysalin.tv.data.local.AudioDelayRouteDataStore
          return (T) new AudioDelayRouteDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 212: // com.sysalin.tv.core.debrid.DirectDebridResolver
          // The resolver receives the Torbox, Real-Debrid and Premiumize resolvers plus the local
          // debrid service. All of them are fetched when this constructor runs, not when they are
          // first used.
          return (T) new DirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.torboxDirectDebridResolverProvider.get(), singletonCImpl.realDebridDirectDebridResolverProvider.get(), singletonCImpl.premiumizeDirectDebridResolverProvider.get(), singletonCImpl.localDebridServiceProvider.get());

          case 213: // com.sysalin.tv.core.debrid.TorboxDirectDebridResolver
          return (T) new TorboxDirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideTorboxApiProvider.get(), singletonCImpl.torboxFileSelectorProvider.get());

          case 214: // com.sysalin.tv.core.debrid.TorboxFileSelector
          return (T) new TorboxFileSelector();

          case 215: // com.sysalin.tv.core.debrid.RealDebridDirectDebridResolver
          return (T) new RealDebridDirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.provideRealDebridApiProvider.get(), singletonCImpl.realDebridFileSelectorProvider.get());

          case 216:
          return (T) NetworkModule_ProvideRealDebridApiFactory.provideRealDebridApi(singletonCImpl.provideRealDebridRetrofitProvider.get());

          case 217:
          // The Real-Debrid Retrofit is built on the direct-debrid OkHttp client. The
          // parental-guide, supporters and contributions Retrofits use the general client, so
          // changing one client does not affect the others.
          return (T) NetworkModule_ProvideRealDebridRetrofitFactory.provideRealDebridRetrofit(singletonCImpl.provideDirectDebridOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 218: // com.sysalin.tv.core.debrid.RealDebridFileSelector
          return (T) new RealDebridFileSelector();

          case 219: // com.sysalin.tv.core.debrid.PremiumizeDirectDebridResolver
          return (T) new PremiumizeDirectDebridResolver(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.providePremiumizeApiProvider.get(), singletonCImpl.premiumizeDirectDownloadFileSelectorProvider.get());

          case 220: // com.sysalin.tv.core.debrid.PremiumizeDirectDownloadFileSelector
          return (T) new PremiumizeDirectDownloadFileSelector();

          case 221: // com.sysalin.tv.core.streams.YouTubeStreamResolver
          return (T) new YouTubeStreamResolver(singletonCImpl.inAppYouTubeExtractorProvider.get());

          case 222: // com.sysalin.tv.core.debrid.DirectDebridStreamPreparer
          return (T) new DirectDebridStreamPreparer(singletonCImpl.debridSettingsDataStoreProvider.get(), singletonCImpl.directDebridResolverProvider.get());

          case 223: // com.sysalin.tv.core.streams.StreamBadgePresentation
          return (T) new StreamBadgePresentation(singletonCImpl.streamBadgeSettingsDataStoreProvider.get());

          case 224: // com.sysalin.tv.data.repository.PlaybackIssueReportRepository
          return (T) new PlaybackIssueReportRepository(singletonCImpl.providePlaybackIssueReportApiProvider.get());

          case 225:
          return (T) NetworkModule_ProvidePlaybackIssueReportApiFactory.providePlaybackIssueReportApi(singletonCImpl.providePlaybackReportsRetrofitProvider.get());

          case 226: // com.sysalin.tv.core.player.SubtitleFileCache
          // The subtitle cache downloads through the addon-permissive OkHttp client, not the
          // general one used by the Retrofit builders here.
          return (T) new SubtitleFileCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAddonPermissiveOkHttpClientProvider.get());

          case 227: // com.sysalin.tv.data.mediaserver.ServerPlayback
          return (T) new ServerPlayback(singletonCImpl.repositoryProvider.get());

          case 228: // com.sysalin.tv.data.local.DiscoverSelectionDataStore
          return (T) new DiscoverSelectionDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 229: // com.sysalin.tv.data.local.SearchHistoryDataStore
          return (T) new SearchHistoryDataStore(singletonCImpl.profileDataStoreFactoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 230: // com.sysalin.tv.data.remote.ServerDiscoveryService
          return (T) new ServerDiscoveryService();

          case 231: // com.sysalin.tv.data.repository.SupportersRepository
          return (T) new SupportersRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSupportersApiProvider.get());

          case 232:
          return (T) NetworkModule_ProvideSupportersApiFactory.provideSupportersApi(singletonCImpl.provideSupportersRetrofitProvider.get());

          case 233:
          return (T) NetworkModule_ProvideSupportersRetrofitFactory.provideSupportersRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 234: // com.sysalin.tv.data.repository.SponsorsRepository
          return (T) new SponsorsRepository();

          case 235: // com.sysalin.tv.data.repository.GitHubContributorsRepository
          return (T) new GitHubContributorsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUniqueContributionsApiProvider.get(), singletonCImpl.provideUniqueContributionsBaseUrlProvider.get());

          case 236:
          return (T) NetworkModule_ProvideUniqueContributionsApiFactory.provideUniqueContributionsApi(singletonCImpl.provideUniqueContributionsRetrofitProvider.get());

          case 237:
          return (T) NetworkModule_ProvideUniqueContributionsRetrofitFactory.provideUniqueContributionsRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 238:
          // The base URL takes no inputs, so every request for it yields the value the module
          // method returns.
          return (T) NetworkModule_ProvideUniqueContributionsBaseUrlFactory.provideUniqueContributionsBaseUrl();

          case 239: // com.sysalin.tv.data.repository.MembershipOverviewRepository
          return (T) new MembershipOverviewRepository(singletonCImpl.authManagerProvider.get(), singletonCImpl.membershipOverviewRemoteDataSourceProvider.get());

          case 240: // com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource
          return (T) new MembershipOverviewRemoteDataSource(singletonCImpl.provideSupabasePostgrestProvider.get());

          case 241: // com.sysalin.tv.launcher.AppIconManager
          return (T) new AppIconManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 242: // com.sysalin.tv.core.tracking.TrackingSourceController
          // All ten dependencies are resolved eagerly here, so creating the controller also
          // creates any of them not yet built.
          return (T) new TrackingSourceController(singletonCImpl.traktSettingsDataStoreProvider.get(), singletonCImpl.trackingProgressProviderRegistryProvider.get(), singletonCImpl.trackingLibraryProviderRegistryProvider.get(), singletonCImpl.startupSyncServiceProvider.get(), singletonCImpl.watchedItemsPreferencesProvider.get(), singletonCImpl.watchProgressPreferencesProvider.get(), singletonCImpl.watchedItemsSyncServiceProvider.get(), singletonCImpl.watchedSeriesStateHolderProvider.get(), singletonCImpl.continueWatchingEnrichmentCacheProvider.get(), singletonCImpl.profileManagerProvider.get());

          // The AssertionError carries the bad id, so a mismatched provider shows its id in the
          // stack trace.
          default: throw new AssertionError(id);
        }
      }

      // Ids are grouped by hundreds, one getter per group.
      @Override
      public T get() {
        // Dividing by 100 picks the getter: id 242 gives 2 and goes to get2(), while id 57 gives 0
        // and goes to get0(). A new id must land in a group that has a getter, or this throws
        // AssertionError.
        switch (id / 100) {
          case 0: return get0();
          case 1: return get1();
          case 2: return get2();
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * A service component needs only the singleton component and a non-null Service supplied through
   * ServiceCBuilder.
   */
  private static final class ServiceCImpl extends SysalinApplication_HiltComponents.ServiceC {
    private final ServiceCImpl serviceCImpl = this;

    private final SingletonCImpl singletonCImpl;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  private static final class ServiceCBuilder implements SysalinApplication_HiltComponents.ServiceC.Builder {
    private Service service;

    private final SingletonCImpl singletonCImpl;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null service is rejected here with a NullPointerException, not later in build().
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ServiceC build() {
      // build() throws IllegalStateException if service() was never called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * A fragment component keeps its singleton, activity-retained and activity parents, so it can
   * hand all of them to the views beneath it.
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
      // Fragments reuse the activity's view-model factory, so a fragment and its activity resolve
      // view models the same way.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // The view builder receives this fragment component along with its three ancestors, so views
      // can reach every enclosing scope.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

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
      // A null fragment is rejected immediately with a NullPointerException.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.FragmentC build() {
      // Building without first calling fragment() throws IllegalStateException.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * This builder creates the singleton component. applicationContextModule() must be called before
   * build().
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module is rejected at this call with a NullPointerException.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SysalinApplication_HiltComponents.SingletonC build() {
      // The application context module is required: build() throws IllegalStateException if it was
      // never set.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * An activity-retained component owns one memoized ActivityRetainedLifecycle and creates
   * activity builders bound to itself.
   */
  private static final class ActivityRetainedCImpl extends SysalinApplication_HiltComponents.ActivityRetainedC {
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private final SingletonCImpl singletonCImpl;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck.provider memoizes the result. The first get() creates the lifecycle, and every
      // later call on this component returns that same instance.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Repeated calls return the one lifecycle cached by the DoubleCheck wrapper, never a new
      // one.
      return provideActivityRetainedLifecycleProvider.get();
    }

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
        // This component binds only id 0. Any other id is an AssertionError.
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ActivityRetainedCBuilder implements SysalinApplication_HiltComponents.ActivityRetainedC.Builder {
    private SavedStateHandleHolder savedStateHandleHolder;

    private final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // A null holder is rejected immediately with a NullPointerException.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ActivityRetainedC build() {
      // build() fails with IllegalStateException unless savedStateHandleHolder() was called first.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * An activity component reads its dependencies from the singleton component it was built with.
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

    DeepLinkHandler deepLinkHandler() {
      // A new DeepLinkHandler is built on every call. Its addon repository and consent controller
      // come from the singleton providers.
      return new DeepLinkHandler(singletonCImpl.addonRepositoryImplProvider.get(), singletonCImpl.trackingAddonConsentControllerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }
  }
}
