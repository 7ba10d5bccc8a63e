package com.sysalin.tv.ui.screens.settings;

public final class MDBListSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal MDBListSettingsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel";

  static MDBListSettingsViewModel keepFieldType;
}
