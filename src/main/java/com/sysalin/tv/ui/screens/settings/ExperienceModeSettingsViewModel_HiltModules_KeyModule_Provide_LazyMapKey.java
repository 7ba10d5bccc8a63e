package com.sysalin.tv.ui.screens.settings;

public final class ExperienceModeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal ExperienceModeSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel";

  static ExperienceModeSettingsViewModel keepFieldType;
}
