package com.sysalin.tv.ui.components;

public final class PlaybackAvailabilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal PlaybackAvailabilityViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel";

  static PlaybackAvailabilityViewModel keepFieldType;
}
