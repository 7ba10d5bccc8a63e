/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean. One stateless instance is shared;
 * the holder class creates it the first time create() touches InstanceHolder.
 */
package com.sysalin.tv.ui.screens.library;

import dagger.internal.Factory;

public final class LibraryServersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true returned by provide() into a Boolean.
    return provide();
  }

  public static LibraryServersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LibraryServersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final LibraryServersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LibraryServersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
