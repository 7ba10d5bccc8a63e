package com.sysalin.tv.ui.screens;

public final class ServerCatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal ServerCatalogViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.ServerCatalogViewModel";

  static ServerCatalogViewModel keepFieldType;
}
