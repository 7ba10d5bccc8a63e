/*
 * Fills the injected fields of the application object. One provider is held per dependency, and
 * injectMembers pulls a value from each and writes it through a matching static helper. The
 * helpers can also be called directly with ready values, bypassing the providers. Dependencies are
 * fetched only when injection runs, not when the injector is created.
 */
package com.sysalin.tv;

import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService;
import com.sysalin.tv.data.local.ImagePerformancePreferences;
import com.sysalin.tv.data.local.SentrySettingsDataStore;
import com.sysalin.tv.data.mediaserver.ServerUserStateProjection;
import com.sysalin.tv.data.simkl.SimklAnimeIdPreferenceHolder;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Assigns SysalinApplication's injected fields directly, so those fields must stay non-private and
 * non-final.
 */
public final class SysalinApplication_MembersInjector implements MembersInjector<SysalinApplication> {
  /**
   * Each provider is read once per injectMembers call. Whether that yields a new or a shared
   * instance depends on the binding's scope, which this class does not decide.
   */
  private final Provider<StartupSyncService> startupSyncServiceProvider;

  private final Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider;

  private final Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider;

  private final Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider;

  private final Provider<SimklAnimeIdPreferenceHolder> simklAnimeIdPreferenceHolderProvider;

  private final Provider<ServerUserStateProjection> serverUserStateProjectionProvider;

  /**
   * Private so that create is the only way to obtain an injector.
   */
  private SysalinApplication_MembersInjector(Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider,
      Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider,
      Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider,
      Provider<SimklAnimeIdPreferenceHolder> simklAnimeIdPreferenceHolderProvider,
      Provider<ServerUserStateProjection> serverUserStateProjectionProvider) {
    this.startupSyncServiceProvider = startupSyncServiceProvider;
    this.androidTvChannelSyncServiceProvider = androidTvChannelSyncServiceProvider;
    this.sentrySettingsDataStoreProvider = sentrySettingsDataStoreProvider;
    this.imagePerformancePreferencesProvider = imagePerformancePreferencesProvider;
    this.simklAnimeIdPreferenceHolderProvider = simklAnimeIdPreferenceHolderProvider;
    this.serverUserStateProjectionProvider = serverUserStateProjectionProvider;
  }

  /**
   * Only stores the providers and calls none of them, so creating the injector builds no
   * dependency.
   */
  public static MembersInjector<SysalinApplication> create(
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<AndroidTvChannelSyncService> androidTvChannelSyncServiceProvider,
      Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider,
      Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider,
      Provider<SimklAnimeIdPreferenceHolder> simklAnimeIdPreferenceHolderProvider,
      Provider<ServerUserStateProjection> serverUserStateProjectionProvider) {
    return new SysalinApplication_MembersInjector(startupSyncServiceProvider, androidTvChannelSyncServiceProvider, sentrySettingsDataStoreProvider, imagePerformancePreferencesProvider, simklAnimeIdPreferenceHolderProvider, serverUserStateProjectionProvider);
  }

  @Override
  public void injectMembers(SysalinApplication instance) {
    // Fields are filled in this order. If a provider throws, the fields before it stay assigned
    // and the fields after it are left untouched.
    injectStartupSyncService(instance, startupSyncServiceProvider.get());
    injectAndroidTvChannelSyncService(instance, androidTvChannelSyncServiceProvider.get());
    injectSentrySettingsDataStore(instance, sentrySettingsDataStoreProvider.get());
    injectImagePerformancePreferences(instance, imagePerformancePreferencesProvider.get());
    injectSimklAnimeIdPreferenceHolder(instance, simklAnimeIdPreferenceHolderProvider.get());
    injectServerUserStateProjection(instance, serverUserStateProjectionProvider.get());
  }

  /**
   * Plain assignment with no check. Any value passed, including null, is stored as given and
   * replaces what the field held.
   */
  public static void injectStartupSyncService(SysalinApplication instance,
      StartupSyncService startupSyncService) {
    instance.startupSyncService = startupSyncService;
  }

  /**
   * Same direct-assignment pattern as the other helpers; calling it again overwrites the earlier
   * value.
   */
  public static void injectAndroidTvChannelSyncService(SysalinApplication instance,
      AndroidTvChannelSyncService androidTvChannelSyncService) {
    instance.androidTvChannelSyncService = androidTvChannelSyncService;
  }

  public static void injectSentrySettingsDataStore(SysalinApplication instance,
      SentrySettingsDataStore sentrySettingsDataStore) {
    instance.sentrySettingsDataStore = sentrySettingsDataStore;
  }

  public static void injectImagePerformancePreferences(SysalinApplication instance,
      ImagePerformancePreferences imagePerformancePreferences) {
    instance.imagePerformancePreferences = imagePerformancePreferences;
  }

  public static void injectSimklAnimeIdPreferenceHolder(SysalinApplication instance,
      SimklAnimeIdPreferenceHolder simklAnimeIdPreferenceHolder) {
    instance.simklAnimeIdPreferenceHolder = simklAnimeIdPreferenceHolder;
  }

  /**
   * The last field written by injectMembers, so it is set only if every earlier provider returned
   * without throwing.
   */
  public static void injectServerUserStateProjection(SysalinApplication instance,
      ServerUserStateProjection serverUserStateProjection) {
    instance.serverUserStateProjection = serverUserStateProjection;
  }
}
