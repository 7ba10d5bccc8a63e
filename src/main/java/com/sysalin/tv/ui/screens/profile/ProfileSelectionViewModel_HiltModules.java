/*
 * Registers ProfileSelectionViewModel in two Dagger maps under one lazy class key. BindsModule
 * maps the key to the injected instance, and KeyModule maps the same key to a fixed boolean.
 */
package com.sysalin.tv.ui.screens.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register ProfileSelectionViewModel by class key. This holder is never
 * instantiated.
 */
public final class ProfileSelectionViewModel_HiltModules {
  private ProfileSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileSelectionViewModel.class)
    public abstract ViewModel binds(ProfileSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileSelectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
