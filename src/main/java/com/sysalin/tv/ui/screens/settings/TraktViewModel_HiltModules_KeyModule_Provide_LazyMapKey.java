package com.sysalin.tv.ui.screens.settings;

public final class TraktViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal TraktViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.TraktViewModel";

  static TraktViewModel keepFieldType;
}
