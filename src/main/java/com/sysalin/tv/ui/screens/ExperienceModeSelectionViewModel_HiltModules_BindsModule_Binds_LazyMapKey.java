package com.sysalin.tv.ui.screens;

public final class ExperienceModeSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal ExperienceModeSelectionViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel";

  static ExperienceModeSelectionViewModel keepFieldType;
}
