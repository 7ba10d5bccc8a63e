package com.sysalin.tv.ui.screens.addon;

public final class AddonManagerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal AddonManagerViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.addon.AddonManagerViewModel";

  static AddonManagerViewModel keepFieldType;
}
