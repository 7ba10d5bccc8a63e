package com.sysalin.tv.ui.screens.settings;

public final class AdvancedSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal AdvancedSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel";

  static AdvancedSettingsViewModel keepFieldType;
}
