package com.sysalin.tv.ui.screens.party;

public final class PartyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must exactly equal PartyViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.sysalin.tv.ui.screens.party.PartyViewModel";

  static PartyViewModel keepFieldType;
}
