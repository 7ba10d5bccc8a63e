package com.sysalin.tv.ui.screens.settings;

public final class SimklSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal SimklSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel";

  static SimklSettingsViewModel keepFieldType;
}
