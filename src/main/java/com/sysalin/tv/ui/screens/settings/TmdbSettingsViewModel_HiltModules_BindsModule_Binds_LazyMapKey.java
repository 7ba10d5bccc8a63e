package com.sysalin.tv.ui.screens.settings;

public final class TmdbSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal TmdbSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel";

  static TmdbSettingsViewModel keepFieldType;
}
