/*
 * Serves the constant true from KeyModule.provide() as a Boolean through a single shared factory
 * instance.
 */
package com.sysalin.tv.ui.screens.settings;

import dagger.internal.Factory;

public final class AnimeSkipSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result, so every call returns Boolean.TRUE.
    return provide();
  }

  public static AnimeSkipSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AnimeSkipSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created on first create() call, when JVM class initialization sets INSTANCE once.
   */
  private static final class InstanceHolder {
    static final AnimeSkipSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AnimeSkipSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
