/*
 * Exposes KeyModule.provide to Dagger as a Factory of Boolean. get boxes the true value from
 * provide, and create hands back one shared instance held in a nested class that loads on first
 * use.
 */
package com.sysalin.tv.ui.screens.settings;

import dagger.internal.Factory;

public final class MdbListTrackerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MdbListTrackerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MdbListTrackerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised on first access to INSTANCE, and class initialisation is
   * thread-safe in Java, so every create call returns the same object.
   */
  private static final class InstanceHolder {
    static final MdbListTrackerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MdbListTrackerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
