package com.sysalin.tv.ui.screens.player;

public final class PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal PlayerViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.player.PlayerViewModel";

  static PlayerViewModel keepFieldType;
}
