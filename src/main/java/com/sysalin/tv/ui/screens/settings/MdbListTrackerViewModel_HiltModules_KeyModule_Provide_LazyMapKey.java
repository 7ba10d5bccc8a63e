package com.sysalin.tv.ui.screens.settings;

public final class MdbListTrackerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal MdbListTrackerViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel";

  static MdbListTrackerViewModel keepFieldType;
}
