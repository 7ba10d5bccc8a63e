/*
 * Wraps KeyModule.provide as a Dagger factory of Boolean; create hands out one shared instance,
 * and get boxes the result, which is always true.
 */
package com.sysalin.tv.ui.components;

import dagger.internal.Factory;

public final class PlaybackAvailabilityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlaybackAvailabilityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlaybackAvailabilityViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create first touches this holder.
   */
  private static final class InstanceHolder {
    static final PlaybackAvailabilityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlaybackAvailabilityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
