package com.sysalin.tv.ui.screens.settings;

public final class MediaServersViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal MediaServersViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.MediaServersViewModel";

  static MediaServersViewModel keepFieldType;
}
