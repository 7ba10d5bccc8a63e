/*
 * Registers TraktViewModel in two class-keyed Dagger maps: one entry gives the view model, the
 * other a flag.
 */
package com.sysalin.tv.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register TraktViewModel by class key. This holder is never
 * instantiated.
 */
public final class TraktViewModel_HiltModules {
  private TraktViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The view model here gets the Trakt auth, progress and settings services through its injected
     * constructor.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TraktViewModel.class)
    public abstract ViewModel binds(TraktViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true; only the key of this entry matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TraktViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
