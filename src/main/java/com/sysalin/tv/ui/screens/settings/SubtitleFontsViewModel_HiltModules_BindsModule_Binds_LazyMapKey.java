/*
 * Records the class name behind the lazy map key of BindsModule.binds.
 */
package com.sysalin.tv.ui.screens.settings;

public final class SubtitleFontsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel";

  static SubtitleFontsViewModel keepFieldType;
}
