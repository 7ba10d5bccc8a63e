package com.sysalin.tv.ui.screens.profile;

public final class ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal ProfileSelectionViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel";

  static ProfileSelectionViewModel keepFieldType;
}
