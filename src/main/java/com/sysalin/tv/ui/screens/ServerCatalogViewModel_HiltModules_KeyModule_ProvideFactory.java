/*
 * Exposes KeyModule.provide as a shared Dagger factory of Boolean; get returns the boxed result,
 * which is always true, and create returns the single holder-made instance.
 */
package com.sysalin.tv.ui.screens;

import dagger.internal.Factory;

public final class ServerCatalogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServerCatalogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServerCatalogViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ServerCatalogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerCatalogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
