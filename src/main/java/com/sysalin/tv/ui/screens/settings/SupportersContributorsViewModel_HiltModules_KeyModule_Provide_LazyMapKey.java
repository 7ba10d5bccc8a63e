package com.sysalin.tv.ui.screens.settings;

public final class SupportersContributorsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal SupportersContributorsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel";

  static SupportersContributorsViewModel keepFieldType;
}
