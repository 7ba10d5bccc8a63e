package com.sysalin.tv.ui.screens.library;

public final class LibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal LibraryViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.library.LibraryViewModel";

  static LibraryViewModel keepFieldType;
}
