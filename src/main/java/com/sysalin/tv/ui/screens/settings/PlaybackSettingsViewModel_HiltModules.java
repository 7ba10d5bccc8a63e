/*
 * Adds two map entries under one PlaybackSettingsViewModel class key: the injected view model,
 * bound as a ViewModel, and a boolean flag.
 */
package com.sysalin.tv.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register PlaybackSettingsViewModel by class key. This holder is never
 * instantiated.
 */
public final class PlaybackSettingsViewModel_HiltModules {
  private PlaybackSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding: Dagger builds PlaybackSettingsViewModel through its injected constructor
     * and files it under its ViewModel supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PlaybackSettingsViewModel.class)
    public abstract ViewModel binds(PlaybackSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlaybackSettingsViewModel.class)
    public static boolean provide() {
      // Always true, so the entry records only that the key is present.
      return true;
    }
  }
}
