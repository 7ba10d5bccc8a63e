package com.sysalin.tv.ui.screens.settings;

public final class DebugSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal DebugSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel";

  static DebugSettingsViewModel keepFieldType;
}
