package com.sysalin.tv.ui.screens.settings;

public final class DebridSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal DebridSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel";

  static DebridSettingsViewModel keepFieldType;
}
