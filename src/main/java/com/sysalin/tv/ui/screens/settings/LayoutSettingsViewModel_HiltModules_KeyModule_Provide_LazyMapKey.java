package com.sysalin.tv.ui.screens.settings;

public final class LayoutSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal LayoutSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel";

  static LayoutSettingsViewModel keepFieldType;
}
