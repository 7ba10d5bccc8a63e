package com.sysalin.tv.ui.screens.settings;

public final class ThemeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal ThemeSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel";

  static ThemeSettingsViewModel keepFieldType;
}
