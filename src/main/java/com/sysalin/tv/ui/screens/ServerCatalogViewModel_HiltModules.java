/*
 * Adds ServerCatalogViewModel to two Dagger maps under its class key: BindsModule maps it to the
 * view model instance as a ViewModel, and KeyModule maps it to true.
 */
package com.sysalin.tv.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerCatalogViewModel_HiltModules {
  private ServerCatalogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        ServerCatalogViewModel.class
    )
    public abstract ViewModel binds(ServerCatalogViewModel vm);
  }

  /**
   * The private constructor leaves the static provide as the module's only usable member.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        ServerCatalogViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
