package com.sysalin.tv.ui.screens.addon;

public final class CatalogOrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal CatalogOrderViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel";

  static CatalogOrderViewModel keepFieldType;
}
