/*
 * Enters AnimeSkipSettingsViewModel under its class key in two Dagger map bindings, one to the
 * view model and one to the value true.
 */
package com.sysalin.tv.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AnimeSkipSettingsViewModel_HiltModules {
  private AnimeSkipSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The entry delegates to the existing AnimeSkipSettingsViewModel binding, with no construction
     * code here.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        AnimeSkipSettingsViewModel.class
    )
    public abstract ViewModel binds(AnimeSkipSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        AnimeSkipSettingsViewModel.class
    )
    public static boolean provide() {
      // Constant, so only the key tells this map entry apart.
      return true;
    }
  }
}
