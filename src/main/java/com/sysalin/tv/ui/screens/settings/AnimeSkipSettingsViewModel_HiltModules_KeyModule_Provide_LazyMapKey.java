package com.sysalin.tv.ui.screens.settings;

public final class AnimeSkipSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal AnimeSkipSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel";

  static AnimeSkipSettingsViewModel keepFieldType;
}
