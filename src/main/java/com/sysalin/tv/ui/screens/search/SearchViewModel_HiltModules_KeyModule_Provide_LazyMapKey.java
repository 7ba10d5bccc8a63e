package com.sysalin.tv.ui.screens.search;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal SearchViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}
