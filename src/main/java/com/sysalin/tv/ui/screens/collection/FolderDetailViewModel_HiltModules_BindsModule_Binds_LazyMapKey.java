package com.sysalin.tv.ui.screens.collection;

public final class FolderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal FolderDetailViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.collection.FolderDetailViewModel";

  static FolderDetailViewModel keepFieldType;
}
