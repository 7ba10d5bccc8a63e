/*
 * Adds two map entries under one ExperienceModeSettingsViewModel class key: the injected view
 * model, bound as a ViewModel, and a boolean flag.
 */
package com.sysalin.tv.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register ExperienceModeSettingsViewModel by class key. This holder is never
 * instantiated.
 */
public final class ExperienceModeSettingsViewModel_HiltModules {
  private ExperienceModeSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding: Dagger builds ExperienceModeSettingsViewModel through its injected
     * constructor and files it under its ViewModel supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ExperienceModeSettingsViewModel.class)
    public abstract ViewModel binds(ExperienceModeSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ExperienceModeSettingsViewModel.class)
    public static boolean provide() {
      // Always true, so the entry records only that the key is present.
      return true;
    }
  }
}
