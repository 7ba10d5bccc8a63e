/*
 * Exposes KeyModule's constant true as a Dagger factory, shared as a single lazily created
 * instance.
 */
package com.sysalin.tv.ui.screens.ambient;

import dagger.internal.Factory;

public final class AmbientModeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AmbientModeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AmbientModeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM initializes INSTANCE once, on the first create call, through its
   * class-initialization guarantee rather than explicit locking.
   */
  private static final class InstanceHolder {
    static final AmbientModeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AmbientModeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
