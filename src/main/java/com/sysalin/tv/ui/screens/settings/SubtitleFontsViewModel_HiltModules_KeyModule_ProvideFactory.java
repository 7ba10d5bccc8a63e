/*
 * Adapts KeyModule.provide to a Factory of Boolean. get boxes its true result, and create always
 * returns the one instance from the nested holder class.
 */
package com.sysalin.tv.ui.screens.settings;

import dagger.internal.Factory;

public final class SubtitleFontsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubtitleFontsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubtitleFontsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SubtitleFontsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubtitleFontsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
