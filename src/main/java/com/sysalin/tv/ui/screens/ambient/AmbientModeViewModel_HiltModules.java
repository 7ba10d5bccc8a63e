/*
 * Registers AmbientModeViewModel with Hilt's ViewModel maps under one lazy class key. KeyModule
 * marks the class as present with a true value, and BindsModule maps that same key to the
 * ViewModel itself, typed as ViewModel.
 */
package com.sysalin.tv.ui.screens.ambient;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AmbientModeViewModel_HiltModules {
  private AmbientModeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AmbientModeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AmbientModeViewModel.class)
    public abstract ViewModel binds(AmbientModeViewModel vm);
  }
}
