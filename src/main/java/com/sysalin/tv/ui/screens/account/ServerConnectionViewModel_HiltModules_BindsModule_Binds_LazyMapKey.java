package com.sysalin.tv.ui.screens.account;

public final class ServerConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal ServerConnectionViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.account.ServerConnectionViewModel";

  static ServerConnectionViewModel keepFieldType;
}
