package com.sysalin.tv.ui.screens.collection;

public final class CollectionEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must exactly equal CollectionEditorViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel";

  static CollectionEditorViewModel keepFieldType;
}
