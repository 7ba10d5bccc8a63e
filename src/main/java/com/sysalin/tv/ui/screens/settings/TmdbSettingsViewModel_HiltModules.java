/*
 * Registers TmdbSettingsViewModel in two Dagger maps keyed lazily by its class name: one entry
 * gives the view model, the other a flag.
 */
package com.sysalin.tv.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register TmdbSettingsViewModel by class key. This holder is never
 * instantiated.
 */
public final class TmdbSettingsViewModel_HiltModules {
  private TmdbSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key must stay equal to lazyClassKeyName in the LazyMapKey holders, or lookups by this
     * class miss.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TmdbSettingsViewModel.class)
    public abstract ViewModel binds(TmdbSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is fixed at true; only the key is read.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TmdbSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
