package com.sysalin.tv.ui.components;

public final class PlaybackAvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal PlaybackAvailabilityViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel";

  static PlaybackAvailabilityViewModel keepFieldType;
}
