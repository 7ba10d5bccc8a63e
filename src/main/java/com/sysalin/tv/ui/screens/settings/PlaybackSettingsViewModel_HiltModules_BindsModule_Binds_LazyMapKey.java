package com.sysalin.tv.ui.screens.settings;

public final class PlaybackSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal PlaybackSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel";

  static PlaybackSettingsViewModel keepFieldType;
}
