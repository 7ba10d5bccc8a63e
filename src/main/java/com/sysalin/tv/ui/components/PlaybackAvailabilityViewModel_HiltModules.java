/*
 * Registers PlaybackAvailabilityViewModel in two Dagger maps keyed by its class: BindsModule
 * contributes the view model itself as a ViewModel, and KeyModule contributes true under the same
 * key.
 */
package com.sysalin.tv.ui.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaybackAvailabilityViewModel_HiltModules {
  private PlaybackAvailabilityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body: Dagger supplies the injected view model as this ViewModel map entry.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        PlaybackAvailabilityViewModel.class
    )
    public abstract ViewModel binds(PlaybackAvailabilityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        PlaybackAvailabilityViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
