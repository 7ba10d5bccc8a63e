package com.sysalin.tv.ui.screens.library;

public final class LibraryServersViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal LibraryServersViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.library.LibraryServersViewModel";

  static LibraryServersViewModel keepFieldType;
}
