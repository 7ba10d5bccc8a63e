/*
 * Fills the twenty-one @Inject fields of MainActivity from Dagger providers. The static create
 * factory takes one provider per field and keeps them in final fields, and nothing is built at
 * that point. Later, injectMembers asks each provider for its value and hands it to a static
 * setter that assigns one activity field. The setters are public and static, so they can also be
 * called on their own without an injector instance. The only state here is the set of providers;
 * the activity is passed in on each call and never kept.
 */
package com.sysalin.tv;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.auth.DeviceSessionRegistration;
import com.sysalin.tv.core.deeplink.DeepLinkHandler;
import com.sysalin.tv.core.party.PartyRepository;
import com.sysalin.tv.core.player.ExternalPlaybackTracker;
import com.sysalin.tv.core.player.TrailerPlayerPool;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.ProfileSyncService;
import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService;
import com.sysalin.tv.core.tracking.TrackingProgressRefreshCoordinator;
import com.sysalin.tv.data.local.AppOnboardingDataStore;
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore;
import com.sysalin.tv.data.local.ExperienceModeDataStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.ThemeDataStore;
import com.sysalin.tv.data.remote.supabase.AvatarRepository;
import com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository;
import com.sysalin.tv.data.repository.MemberAccessRepository;
import com.sysalin.tv.data.repository.TrackingAddonConsentController;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Assigns MainActivity's injected fields directly, so those fields must stay non-private and
 * non-final. The deep link handler is unscoped: the activity component builds a new one for each
 * injection.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider field pairs with the activity field of the same stem. It is kept for the
   * injector's whole life and only read inside injectMembers, so one injector can fill any number
   * of activities.
   */
  private final Provider<ThemeDataStore> themeDataStoreProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<ExperienceModeDataStore> experienceModeDataStoreProvider;

  private final Provider<MemberAccessRepository> memberAccessRepositoryProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<TrackingProgressRefreshCoordinator> trackingProgressRefreshCoordinatorProvider;

  private final Provider<StartupSyncService> startupSyncServiceProvider;

  private final Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider;

  private final Provider<ProfileSyncService> profileSyncServiceProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<DeviceSessionRegistration> deviceSessionRegistrationProvider;

  private final Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider;

  private final Provider<AppOnboardingDataStore> appOnboardingDataStoreProvider;

  private final Provider<AvatarRepository> avatarRepositoryProvider;

  private final Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider;

  private final Provider<TrailerPlayerPool> trailerPlayerPoolProvider;

  private final Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider;

  private final Provider<DeepLinkHandler> deepLinkHandlerProvider;

  private final Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider;

  private final Provider<PartyRepository> partyRepositoryProvider;

  /**
   * Private, so instances come only from create. Every parameter has its own provider type, so
   * handing the providers over in a different order fails to compile instead of wiring a value
   * into the wrong field.
   */
  private MainActivity_MembersInjector(Provider<ThemeDataStore> themeDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<ExperienceModeDataStore> experienceModeDataStoreProvider,
      Provider<MemberAccessRepository> memberAccessRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<TrackingProgressRefreshCoordinator> trackingProgressRefreshCoordinatorProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider,
      Provider<ProfileSyncService> profileSyncServiceProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<DeviceSessionRegistration> deviceSessionRegistrationProvider,
      Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider,
      Provider<AppOnboardingDataStore> appOnboardingDataStoreProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider,
      Provider<TrailerPlayerPool> trailerPlayerPoolProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider,
      Provider<PartyRepository> partyRepositoryProvider) {
    // Plain assignments with no null check. A null provider is accepted here and only fails, with
    // a NullPointerException, when injectMembers calls get() on it.
    this.themeDataStoreProvider = themeDataStoreProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.experienceModeDataStoreProvider = experienceModeDataStoreProvider;
    this.memberAccessRepositoryProvider = memberAccessRepositoryProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.trackingProgressRefreshCoordinatorProvider = trackingProgressRefreshCoordinatorProvider;
    this.startupSyncServiceProvider = startupSyncServiceProvider;
    this.androidTvChannelSyncServiceProvider = androidTvChannelSyncServiceProvider;
    this.profileSyncServiceProvider = profileSyncServiceProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.authManagerProvider = authManagerProvider;
    this.deviceSessionRegistrationProvider = deviceSessionRegistrationProvider;
    this.authSessionNoticeDataStoreProvider = authSessionNoticeDataStoreProvider;
    this.appOnboardingDataStoreProvider = appOnboardingDataStoreProvider;
    this.avatarRepositoryProvider = avatarRepositoryProvider;
    this.profileBackgroundRepositoryProvider = profileBackgroundRepositoryProvider;
    this.trailerPlayerPoolProvider = trailerPlayerPoolProvider;
    this.externalPlaybackTrackerProvider = externalPlaybackTrackerProvider;
    this.deepLinkHandlerProvider = deepLinkHandlerProvider;
    this.trackingAddonConsentControllerProvider = trackingAddonConsentControllerProvider;
    this.partyRepositoryProvider = partyRepositoryProvider;
  }

  /**
   * The providers are stored, not resolved. No dependency is built until injectMembers runs.
   */
  public static MembersInjector<MainActivity> create(Provider<ThemeDataStore> themeDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<ExperienceModeDataStore> experienceModeDataStoreProvider,
      Provider<MemberAccessRepository> memberAccessRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<TrackingProgressRefreshCoordinator> trackingProgressRefreshCoordinatorProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider,
      Provider<ProfileSyncService> profileSyncServiceProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<DeviceSessionRegistration> deviceSessionRegistrationProvider,
      Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider,
      Provider<AppOnboardingDataStore> appOnboardingDataStoreProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider,
      Provider<TrailerPlayerPool> trailerPlayerPoolProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider,
      Provider<PartyRepository> partyRepositoryProvider) {
    // Forwards the arguments unchanged and in the same order. Each call returns a new injector;
    // nothing is cached between calls.
    return new MainActivity_MembersInjector(themeDataStoreProvider, layoutPreferenceDataStoreProvider, experienceModeDataStoreProvider, memberAccessRepositoryProvider, addonRepositoryProvider, trackingProgressRefreshCoordinatorProvider, startupSyncServiceProvider, androidTvChannelSyncServiceProvider, profileSyncServiceProvider, profileManagerProvider, authManagerProvider, deviceSessionRegistrationProvider, authSessionNoticeDataStoreProvider, appOnboardingDataStoreProvider, avatarRepositoryProvider, profileBackgroundRepositoryProvider, trailerPlayerPoolProvider, externalPlaybackTrackerProvider, deepLinkHandlerProvider, trackingAddonConsentControllerProvider, partyRepositoryProvider);
  }

  /**
   * Fields are set in declaration order, and each Provider.get() runs here.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // The calls run one after another with no try or rollback. If a provider's get() throws, the
    // fields set before it keep their new values and the later ones stay uninitialised. Reading
    // one of those lateinit properties in the activity then throws
    // UninitializedPropertyAccessException.
    injectThemeDataStore(instance, themeDataStoreProvider.get());
    injectLayoutPreferenceDataStore(instance, layoutPreferenceDataStoreProvider.get());
    injectExperienceModeDataStore(instance, experienceModeDataStoreProvider.get());
    injectMemberAccessRepository(instance, memberAccessRepositoryProvider.get());
    injectAddonRepository(instance, addonRepositoryProvider.get());
    injectTrackingProgressRefreshCoordinator(instance, trackingProgressRefreshCoordinatorProvider.get());
    injectStartupSyncService(instance, startupSyncServiceProvider.get());
    injectAndroidTvChannelSyncService(instance, androidTvChannelSyncServiceProvider.get());
    injectProfileSyncService(instance, profileSyncServiceProvider.get());
    injectProfileManager(instance, profileManagerProvider.get());
    // As with every line here, the provider's get() runs before the setter. Swapping two lines
    // changes only the order in which the providers are asked, not which field receives which
    // value.
    injectAuthManager(instance, authManagerProvider.get());
    injectDeviceSessionRegistration(instance, deviceSessionRegistrationProvider.get());
    injectAuthSessionNoticeDataStore(instance, authSessionNoticeDataStoreProvider.get());
    injectAppOnboardingDataStore(instance, appOnboardingDataStoreProvider.get());
    injectAvatarRepository(instance, avatarRepositoryProvider.get());
    injectProfileBackgroundRepository(instance, profileBackgroundRepositoryProvider.get());
    injectTrailerPlayerPool(instance, trailerPlayerPoolProvider.get());
    // The activity's onActivityResult launches a coroutine that reads this field. It holds a value
    // there because injection has already finished earlier in the activity's life.
    injectExternalPlaybackTracker(instance, externalPlaybackTrackerProvider.get());
    injectDeepLinkHandler(instance, deepLinkHandlerProvider.get());
    injectTrackingAddonConsentController(instance, trackingAddonConsentControllerProvider.get());
    // Calling injectMembers again on the same activity overwrites every field with whatever each
    // provider returns this time. Hilt_MainActivity's injected flag keeps its own path from
    // injecting twice.
    injectPartyRepository(instance, partyRepositoryProvider.get());
  }

  /**
   * Each static setter takes the value directly, skips the provider and overwrites any value
   * already in the field. A null argument is stored as it is, which leaves a Kotlin non-null
   * lateinit property holding null.
   */
  public static void injectThemeDataStore(MainActivity instance, ThemeDataStore themeDataStore) {
    // Writes the backing field of the Kotlin lateinit property. Kotlin exposes that field with the
    // property's public visibility, so no setter method is called here.
    instance.themeDataStore = themeDataStore;
  }

  public static void injectLayoutPreferenceDataStore(MainActivity instance, LayoutPreferenceDataStore layoutPreferenceDataStore) {
    instance.layoutPreferenceDataStore = layoutPreferenceDataStore;
  }

  public static void injectExperienceModeDataStore(MainActivity instance, ExperienceModeDataStore experienceModeDataStore) {
    instance.experienceModeDataStore = experienceModeDataStore;
  }

  public static void injectMemberAccessRepository(MainActivity instance, MemberAccessRepository memberAccessRepository) {
    instance.memberAccessRepository = memberAccessRepository;
  }

  public static void injectAddonRepository(MainActivity instance, AddonRepository addonRepository) {
    instance.addonRepository = addonRepository;
  }

  public static void injectTrackingProgressRefreshCoordinator(MainActivity instance, TrackingProgressRefreshCoordinator trackingProgressRefreshCoordinator) {
    instance.trackingProgressRefreshCoordinator = trackingProgressRefreshCoordinator;
  }

  public static void injectStartupSyncService(MainActivity instance, StartupSyncService startupSyncService) {
    instance.startupSyncService = startupSyncService;
  }

  public static void injectAndroidTvChannelSyncService(MainActivity instance, AndroidTvChannelSyncService androidTvChannelSyncService) {
    instance.androidTvChannelSyncService = androidTvChannelSyncService;
  }

  public static void injectProfileSyncService(MainActivity instance, ProfileSyncService profileSyncService) {
    instance.profileSyncService = profileSyncService;
  }

  public static void injectProfileManager(MainActivity instance, ProfileManager profileManager) {
    instance.profileManager = profileManager;
  }

  public static void injectAuthManager(MainActivity instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectDeviceSessionRegistration(MainActivity instance, DeviceSessionRegistration deviceSessionRegistration) {
    instance.deviceSessionRegistration = deviceSessionRegistration;
  }

  public static void injectAuthSessionNoticeDataStore(MainActivity instance, AuthSessionNoticeDataStore authSessionNoticeDataStore) {
    instance.authSessionNoticeDataStore = authSessionNoticeDataStore;
  }

  public static void injectAppOnboardingDataStore(MainActivity instance, AppOnboardingDataStore appOnboardingDataStore) {
    instance.appOnboardingDataStore = appOnboardingDataStore;
  }

  public static void injectAvatarRepository(MainActivity instance, AvatarRepository avatarRepository) {
    instance.avatarRepository = avatarRepository;
  }

  public static void injectProfileBackgroundRepository(MainActivity instance, ProfileBackgroundRepository profileBackgroundRepository) {
    instance.profileBackgroundRepository = profileBackgroundRepository;
  }

  public static void injectTrailerPlayerPool(MainActivity instance, TrailerPlayerPool trailerPlayerPool) {
    instance.trailerPlayerPool = trailerPlayerPool;
  }

  public static void injectExternalPlaybackTracker(MainActivity instance, ExternalPlaybackTracker externalPlaybackTracker) {
    instance.externalPlaybackTracker = externalPlaybackTracker;
  }

  /**
   * Like the other setters, this lets a caller put in a handler of its own choosing without
   * running injectMembers or any provider.
   */
  public static void injectDeepLinkHandler(MainActivity instance, DeepLinkHandler deepLinkHandler) {
    instance.deepLinkHandler = deepLinkHandler;
  }

  public static void injectTrackingAddonConsentController(MainActivity instance, TrackingAddonConsentController trackingAddonConsentController) {
    instance.trackingAddonConsentController = trackingAddonConsentController;
  }

  public static void injectPartyRepository(MainActivity instance, PartyRepository partyRepository) {
    instance.partyRepository = partyRepository;
  }
}
