package com.sysalin.tv.ui.screens.ambient;

public final class AmbientModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal AmbientModeViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel";

  static AmbientModeViewModel keepFieldType;
}
