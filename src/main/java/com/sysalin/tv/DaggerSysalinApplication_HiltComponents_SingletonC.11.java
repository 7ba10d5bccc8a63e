package com.sysalin.tv;

import android.app.Activity;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;

import java.util.Map;

public final class DaggerSysalinApplication_HiltComponents_SingletonC {

  private static final class ActivityCImpl extends SysalinApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Passed to the fragment and view builders so that their components use this activity
     * component as their parent.
     */
    private final ActivityCImpl activityCImpl = this;

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // A new ViewModelCBuilder is made on every call. The factory gets the same key map that
      // getViewModelKeys returns.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // LazyClassKeyMap looks up its class keys by name only when asked, so building this map does
      // not load every view model class.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    private ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Returns the same instance it was given, with all fields now filled. Every dependency comes
     * from a singleton provider except the deep link handler, which this component supplies
     * itself.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectThemeDataStore(instance, singletonCImpl.themeDataStoreProvider.get());
      MainActivity_MembersInjector.injectLayoutPreferenceDataStore(instance, singletonCImpl.layoutPreferenceDataStoreProvider.get());
      MainActivity_MembersInjector.injectExperienceModeDataStore(instance, singletonCImpl.experienceModeDataStoreProvider.get());
      MainActivity_MembersInjector.injectMemberAccessRepository(instance, singletonCImpl.memberAccessRepositoryProvider.get());
      MainActivity_MembersInjector.injectAddonRepository(instance, singletonCImpl.addonRepositoryImplProvider.get());
      MainActivity_MembersInjector.injectTrackingProgressRefreshCoordinator(instance, singletonCImpl.trackingProgressRefreshCoordinatorProvider.get());
      MainActivity_MembersInjector.injectStartupSyncService(instance, singletonCImpl.startupSyncServiceProvider.get());
      MainActivity_MembersInjector.injectAndroidTvChannelSyncService(instance, singletonCImpl.androidTvChannelSyncServiceProvider.get());
      MainActivity_MembersInjector.injectProfileSyncService(instance, singletonCImpl.profileSyncServiceProvider.get());
      MainActivity_MembersInjector.injectProfileManager(instance, singletonCImpl.profileManagerProvider.get());
      MainActivity_MembersInjector.injectAuthManager(instance, singletonCImpl.authManagerProvider.get());
      MainActivity_MembersInjector.injectDeviceSessionRegistration(instance, singletonCImpl.deviceSessionRegistrationProvider.get());
      MainActivity_MembersInjector.injectAuthSessionNoticeDataStore(instance, singletonCImpl.authSessionNoticeDataStoreProvider.get());
      MainActivity_MembersInjector.injectAppOnboardingDataStore(instance, singletonCImpl.appOnboardingDataStoreProvider.get());
      MainActivity_MembersInjector.injectAvatarRepository(instance, singletonCImpl.avatarRepositoryProvider.get());
      MainActivity_MembersInjector.injectProfileBackgroundRepository(instance, singletonCImpl.profileBackgroundRepositoryProvider.get());
      MainActivity_MembersInjector.injectTrailerPlayerPool(instance, singletonCImpl.trailerPlayerPoolProvider.get());
      MainActivity_MembersInjector.injectExternalPlaybackTracker(instance, singletonCImpl.externalPlaybackTrackerProvider.get());
      MainActivity_MembersInjector.injectDeepLinkHandler(instance, deepLinkHandler());
      MainActivity_MembersInjector.injectTrackingAddonConsentController(instance, singletonCImpl.trackingAddonConsentControllerProvider.get());
      MainActivity_MembersInjector.injectPartyRepository(instance, singletonCImpl.partyRepositoryProvider.get());
      return instance;
    }

  }

  /**
   * Collects the Activity required to build an ActivityCImpl. The singleton and retained
   * components are fixed when the builder is created.
   */
  private static final class ActivityCBuilder implements SysalinApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null activity is rejected here, so build() never sees one set to null.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public SysalinApplication_HiltComponents.ActivityC build() {
      // Throws if activity(...) was never called. Without this check, an ActivityCImpl could be
      // built with no activity.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }
}
