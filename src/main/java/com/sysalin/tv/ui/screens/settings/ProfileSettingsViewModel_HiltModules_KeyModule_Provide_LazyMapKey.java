package com.sysalin.tv.ui.screens.settings;

public final class ProfileSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal ProfileSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel";

  static ProfileSettingsViewModel keepFieldType;
}
