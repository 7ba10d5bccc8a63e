package com.sysalin.tv.ui.screens.account;

public final class AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal AccountViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.account.AccountViewModel";

  static AccountViewModel keepFieldType;
}
