package com.sysalin.tv.ui.components.posteroptions;

public final class PosterOptionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal PosterOptionsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel";

  static PosterOptionsViewModel keepFieldType;
}
