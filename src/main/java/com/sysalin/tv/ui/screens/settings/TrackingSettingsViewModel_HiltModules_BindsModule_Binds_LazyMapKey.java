package com.sysalin.tv.ui.screens.settings;

public final class TrackingSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal TrackingSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel";

  static TrackingSettingsViewModel keepFieldType;
}
