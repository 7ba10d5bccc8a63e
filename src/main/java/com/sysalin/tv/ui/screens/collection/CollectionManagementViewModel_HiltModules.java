/*
 * Ties CollectionManagementViewModel's class key to the view model in one map and to a true flag
 * in another.
 */
package com.sysalin.tv.ui.screens.collection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register CollectionManagementViewModel by class key. This holder is never
 * instantiated.
 */
public final class CollectionManagementViewModel_HiltModules {
  private CollectionManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the supplied view model as a ViewModel entry under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CollectionManagementViewModel.class)
    public abstract ViewModel binds(CollectionManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Static, so it is called without a KeyModule object, which the private constructor forbids.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CollectionManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
