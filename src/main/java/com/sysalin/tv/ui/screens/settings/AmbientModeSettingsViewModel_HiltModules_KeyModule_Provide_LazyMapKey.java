package com.sysalin.tv.ui.screens.settings;

public final class AmbientModeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal AmbientModeSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel";

  static AmbientModeSettingsViewModel keepFieldType;
}
