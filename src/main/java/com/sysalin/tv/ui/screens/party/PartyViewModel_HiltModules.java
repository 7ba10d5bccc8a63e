/*
 * Enters PartyViewModel under its class key in two Dagger map bindings: one maps the key to the
 * view model, the other maps the same key to true.
 */
package com.sysalin.tv.ui.screens.party;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PartyViewModel_HiltModules {
  private PartyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds adds no construction step: the map entry reuses whatever binding Dagger already has
     * for PartyViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        PartyViewModel.class
    )
    public abstract ViewModel binds(PartyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        PartyViewModel.class
    )
    public static boolean provide() {
      // Constant, so the map key alone tells entries apart.
      return true;
    }
  }
}
