/*
 * Registers LibraryServersViewModel with Hilt's ViewModel maps. BindsModule puts the injected view
 * model into a map of ViewModel keyed by its class, and KeyModule puts a Boolean under that same
 * class key.
 */
package com.sysalin.tv.ui.screens.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LibraryServersViewModel_HiltModules {
  private LibraryServersViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LibraryServersViewModel.class)
    public abstract ViewModel binds(LibraryServersViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LibraryServersViewModel.class)
    public static boolean provide() {
      // Always returns true, so this map entry carries no information beyond its key.
      return true;
    }
  }
}
