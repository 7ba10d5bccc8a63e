/*
 * Registers CollectionEditorViewModel by its class in two maps, one holding the view model, one
 * holding a flag.
 */
package com.sysalin.tv.ui.screens.collection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register CollectionEditorViewModel by class key. This holder is never
 * instantiated.
 */
public final class CollectionEditorViewModel_HiltModules {
  private CollectionEditorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    /**
     * Private, like every constructor here: the abstract binds method needs no module object.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CollectionEditorViewModel.class)
    public abstract ViewModel binds(CollectionEditorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CollectionEditorViewModel.class)
    public static boolean provide() {
      // The flag is always true; the presence of the key is what counts.
      return true;
    }
  }
}
