package com.sysalin.tv.ui.screens.cast;

public final class CastDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal CastDetailViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.cast.CastDetailViewModel";

  static CastDetailViewModel keepFieldType;
}
