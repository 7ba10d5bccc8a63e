/*
 * Registers PlayerViewModel in two Dagger map multibindings under the same lazy class key: one
 * maps the injected instance as a ViewModel, the other maps a constant true flag.
 */
package com.sysalin.tv.ui.screens.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register PlayerViewModel by class key. This holder is never
 * instantiated.
 */
public final class PlayerViewModel_HiltModules {
  private PlayerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Being abstract, the binding has no body; Dagger supplies the PlayerViewModel it can
     * construct as this ViewModel map entry.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    public abstract ViewModel binds(PlayerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    public static boolean provide() {
      // The value never varies.
      return true;
    }
  }
}
