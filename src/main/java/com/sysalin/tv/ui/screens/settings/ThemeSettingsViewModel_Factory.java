/*
 * Creates ThemeSettingsViewModel objects from the theme store, the member access repository and
 * the app icon manager. create wraps their three providers in a factory, and get reads each
 * provider on every call and passes the values, in that order, through newInstance to the
 * constructor.
 */
package com.sysalin.tv.ui.screens.settings;

import com.sysalin.tv.data.local.ThemeDataStore;
import com.sysalin.tv.data.repository.MemberAccessRepository;
import com.sysalin.tv.launcher.AppIconManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ThemeSettingsViewModel_Factory implements Factory<ThemeSettingsViewModel> {
  private final Provider<ThemeDataStore> themeDataStoreProvider;

  private final Provider<MemberAccessRepository> memberAccessRepositoryProvider;

  private final Provider<AppIconManager> appIconManagerProvider;

  /**
   * Stores the providers without resolving them. Being private, it leaves create as the only way
   * to make a factory.
   */
  private ThemeSettingsViewModel_Factory(Provider<ThemeDataStore> themeDataStoreProvider,
      Provider<MemberAccessRepository> memberAccessRepositoryProvider,
      Provider<AppIconManager> appIconManagerProvider) {
    this.themeDataStoreProvider = themeDataStoreProvider;
    this.memberAccessRepositoryProvider = memberAccessRepositoryProvider;
    this.appIconManagerProvider = appIconManagerProvider;
  }

  @Override
  public ThemeSettingsViewModel get() {
    return newInstance(themeDataStoreProvider.get(), memberAccessRepositoryProvider.get(), appIconManagerProvider.get());
  }

  public static ThemeSettingsViewModel_Factory create(
      Provider<ThemeDataStore> themeDataStoreProvider,
      Provider<MemberAccessRepository> memberAccessRepositoryProvider,
      Provider<AppIconManager> appIconManagerProvider) {
    return new ThemeSettingsViewModel_Factory(themeDataStoreProvider, memberAccessRepositoryProvider, appIconManagerProvider);
  }

  /**
   * Builds the view model directly from ready objects, with no providers involved.
   */
  public static ThemeSettingsViewModel newInstance(ThemeDataStore themeDataStore,
      MemberAccessRepository memberAccessRepository, AppIconManager appIconManager) {
    return new ThemeSettingsViewModel(themeDataStore, memberAccessRepository, appIconManager);
  }
}
