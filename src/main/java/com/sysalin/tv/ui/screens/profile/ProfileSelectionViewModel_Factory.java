/*
 * Produces ProfileSelectionViewModel instances from eight dependencies: a profile manager, two
 * sync services, avatar and background repositories, a member access repository and two local data
 * stores. The constructor is private, so the factory is obtained through create(), which only
 * stores the providers. get() then resolves every provider and hands the eight values to
 * newInstance(), which calls the view model constructor. Nothing is resolved before get() runs.
 */
package com.sysalin.tv.ui.screens.profile;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.ProfileSettingsSyncService;
import com.sysalin.tv.core.sync.ProfileSyncService;
import com.sysalin.tv.data.local.ProfileLockStateDataStore;
import com.sysalin.tv.data.local.ThemeDataStore;
import com.sysalin.tv.data.remote.supabase.AvatarRepository;
import com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository;
import com.sysalin.tv.data.repository.MemberAccessRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileSelectionViewModel_Factory implements Factory<ProfileSelectionViewModel> {
  /**
   * Providers are kept instead of resolved values, so each get() asks them afresh. Whether that
   * yields new or shared objects is decided by each dependency's own binding.
   */
  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ProfileSyncService> profileSyncServiceProvider;

  private final Provider<ProfileSettingsSyncService> profileSettingsSyncServiceProvider;

  private final Provider<AvatarRepository> avatarRepositoryProvider;

  private final Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider;

  private final Provider<MemberAccessRepository> memberAccessRepositoryProvider;

  private final Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider;

  private final Provider<ThemeDataStore> themeDataStoreProvider;

  /**
   * Only stores references, so a provider that cannot supply its value fails at get() time, not
   * here.
   */
  private ProfileSelectionViewModel_Factory(Provider<ProfileManager> profileManagerProvider,
      Provider<ProfileSyncService> profileSyncServiceProvider,
      Provider<ProfileSettingsSyncService> profileSettingsSyncServiceProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider,
      Provider<MemberAccessRepository> memberAccessRepositoryProvider,
      Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider,
      Provider<ThemeDataStore> themeDataStoreProvider) {
    this.profileManagerProvider = profileManagerProvider;
    this.profileSyncServiceProvider = profileSyncServiceProvider;
    this.profileSettingsSyncServiceProvider = profileSettingsSyncServiceProvider;
    this.avatarRepositoryProvider = avatarRepositoryProvider;
    this.profileBackgroundRepositoryProvider = profileBackgroundRepositoryProvider;
    this.memberAccessRepositoryProvider = memberAccessRepositoryProvider;
    this.profileLockStateDataStoreProvider = profileLockStateDataStoreProvider;
    this.themeDataStoreProvider = themeDataStoreProvider;
  }

  @Override
  public ProfileSelectionViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in the listed order.
    // Because newInstance() always uses new, two get() calls return two distinct view models even
    // if the dependencies are shared.
    return newInstance(profileManagerProvider.get(), profileSyncServiceProvider.get(), profileSettingsSyncServiceProvider.get(), avatarRepositoryProvider.get(), profileBackgroundRepositoryProvider.get(), memberAccessRepositoryProvider.get(), profileLockStateDataStoreProvider.get(), themeDataStoreProvider.get());
  }

  /**
   * Stands in for the private constructor. The parameter order here is the order the fields, get()
   * and newInstance() all follow.
   */
  public static ProfileSelectionViewModel_Factory create(
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProfileSyncService> profileSyncServiceProvider,
      Provider<ProfileSettingsSyncService> profileSettingsSyncServiceProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<ProfileBackgroundRepository> profileBackgroundRepositoryProvider,
      Provider<MemberAccessRepository> memberAccessRepositoryProvider,
      Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider,
      Provider<ThemeDataStore> themeDataStoreProvider) {
    return new ProfileSelectionViewModel_Factory(profileManagerProvider, profileSyncServiceProvider, profileSettingsSyncServiceProvider, avatarRepositoryProvider, profileBackgroundRepositoryProvider, memberAccessRepositoryProvider, profileLockStateDataStoreProvider, themeDataStoreProvider);
  }

  /**
   * Skips providers entirely: a caller that already holds the eight objects gets a view model
   * without building a factory.
   */
  public static ProfileSelectionViewModel newInstance(ProfileManager profileManager,
      ProfileSyncService profileSyncService, ProfileSettingsSyncService profileSettingsSyncService,
      AvatarRepository avatarRepository, ProfileBackgroundRepository profileBackgroundRepository,
      MemberAccessRepository memberAccessRepository,
      ProfileLockStateDataStore profileLockStateDataStore, ThemeDataStore themeDataStore) {
    return new ProfileSelectionViewModel(profileManager, profileSyncService, profileSettingsSyncService, avatarRepository, profileBackgroundRepository, memberAccessRepository, profileLockStateDataStore, themeDataStore);
  }
}
