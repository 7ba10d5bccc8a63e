package com.sysalin.tv.updater;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal UpdateViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.updater.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}
