/*
 * Hands out the constant true from KeyModule.provide() as a boxed Boolean, using one shared
 * factory instance.
 */
package com.sysalin.tv.ui.screens.settings;

import dagger.internal.Factory;

public final class AmbientModeSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true, so every call returns Boolean.TRUE.
    return provide();
  }

  public static AmbientModeSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AmbientModeSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only when create() first touches it, and JVM class
   * initialization creates INSTANCE exactly once.
   */
  private static final class InstanceHolder {
    static final AmbientModeSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AmbientModeSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
