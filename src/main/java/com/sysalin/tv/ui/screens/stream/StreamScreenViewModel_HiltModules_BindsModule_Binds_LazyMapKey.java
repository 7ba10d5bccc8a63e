package com.sysalin.tv.ui.screens.stream;

public final class StreamScreenViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal StreamScreenViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.stream.StreamScreenViewModel";

  static StreamScreenViewModel keepFieldType;
}
