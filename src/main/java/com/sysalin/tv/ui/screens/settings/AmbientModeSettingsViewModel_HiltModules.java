/*
 * Enters AmbientModeSettingsViewModel under its class key in two Dagger map bindings, one to the
 * view model and one to the value true.
 */
package com.sysalin.tv.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AmbientModeSettingsViewModel_HiltModules {
  private AmbientModeSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The entry reuses the existing AmbientModeSettingsViewModel binding rather than building one
     * here.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        AmbientModeSettingsViewModel.class
    )
    public abstract ViewModel binds(AmbientModeSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        AmbientModeSettingsViewModel.class
    )
    public static boolean provide() {
      // A fixed value, so only the key carries information in that map.
      return true;
    }
  }
}
