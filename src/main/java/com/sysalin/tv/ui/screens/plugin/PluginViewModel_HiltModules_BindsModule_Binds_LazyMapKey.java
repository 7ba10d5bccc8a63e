package com.sysalin.tv.ui.screens.plugin;

public final class PluginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal PluginViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.plugin.PluginViewModel";

  static PluginViewModel keepFieldType;
}
