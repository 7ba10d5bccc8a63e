package com.sysalin.tv.ui.screens.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal HomeViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
