package com.sysalin.tv.ui.screens.collection;

public final class CollectionManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal CollectionManagementViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel";

  static CollectionManagementViewModel keepFieldType;
}
