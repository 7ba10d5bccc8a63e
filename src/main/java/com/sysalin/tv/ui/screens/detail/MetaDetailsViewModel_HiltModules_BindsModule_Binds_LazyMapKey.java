package com.sysalin.tv.ui.screens.detail;

public final class MetaDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal MetaDetailsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel";

  static MetaDetailsViewModel keepFieldType;
}
