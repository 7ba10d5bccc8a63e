package com.sysalin.tv.ui.screens.tmdb;

public final class TmdbEntityBrowseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal TmdbEntityBrowseViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel";

  static TmdbEntityBrowseViewModel keepFieldType;
}
