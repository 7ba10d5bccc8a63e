/*
 * Produces AdvancedSettingsViewModel instances from six dependencies: layout, player, device-local
 * player, image performance and Sentry settings stores, plus an app restarter. create() is the
 * only way to get a factory because the constructor is private, and it only stores the six
 * providers. get() resolves them in order and passes the results to newInstance(), which calls the
 * view model constructor. So each get() gives a fresh view model.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.core.runtime.AppRestarter;
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences;
import com.sysalin.tv.data.local.ImagePerformancePreferences;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.SentrySettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdvancedSettingsViewModel_Factory implements Factory<AdvancedSettingsViewModel> {
  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider;

  private final Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider;

  private final Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider;

  /**
   * The restarter arrives like the preference stores, through a provider. It is therefore not
   * resolved until a view model is actually built.
   */
  private final Provider<AppRestarter> appRestarterProvider;

  /**
   * Stores the providers without calling them, so no dependency is created when the factory itself
   * is built.
   */
  private AdvancedSettingsViewModel_Factory(
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider,
      Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider,
      Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider,
      Provider<AppRestarter> appRestarterProvider) {
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.deviceLocalPlayerPreferencesProvider = deviceLocalPlayerPreferencesProvider;
    this.sentrySettingsDataStoreProvider = sentrySettingsDataStoreProvider;
    this.imagePerformancePreferencesProvider = imagePerformancePreferencesProvider;
    this.appRestarterProvider = appRestarterProvider;
  }

  @Override
  public AdvancedSettingsViewModel get() {
    // Evaluates the six provider calls left to right, then builds a new view model. If any
    // provider throws, no view model is created.
    return newInstance(layoutPreferenceDataStoreProvider.get(), playerSettingsDataStoreProvider.get(), deviceLocalPlayerPreferencesProvider.get(), sentrySettingsDataStoreProvider.get(), imagePerformancePreferencesProvider.get(), appRestarterProvider.get());
  }

  /**
   * Static replacement for the private constructor. Its parameter order is the one get() and
   * newInstance() depend on.
   */
  public static AdvancedSettingsViewModel_Factory create(
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider,
      Provider<SentrySettingsDataStore> sentrySettingsDataStoreProvider,
      Provider<ImagePerformancePreferences> imagePerformancePreferencesProvider,
      Provider<AppRestarter> appRestarterProvider) {
    return new AdvancedSettingsViewModel_Factory(layoutPreferenceDataStoreProvider, playerSettingsDataStoreProvider, deviceLocalPlayerPreferencesProvider, sentrySettingsDataStoreProvider, imagePerformancePreferencesProvider, appRestarterProvider);
  }

  /**
   * Constructs the view model from objects already in hand, bypassing providers.
   */
  public static AdvancedSettingsViewModel newInstance(
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      PlayerSettingsDataStore playerSettingsDataStore,
      DeviceLocalPlayerPreferences deviceLocalPlayerPreferences,
      SentrySettingsDataStore sentrySettingsDataStore,
      ImagePerformancePreferences imagePerformancePreferences, AppRestarter appRestarter) {
    return new AdvancedSettingsViewModel(layoutPreferenceDataStore, playerSettingsDataStore, deviceLocalPlayerPreferences, sentrySettingsDataStore, imagePerformancePreferences, appRestarter);
  }
}
