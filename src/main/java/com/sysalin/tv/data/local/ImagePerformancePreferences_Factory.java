/*
 * Builds ImagePerformancePreferences from an Android Context alone. The Context provider is stored
 * by create() and read once per get().
 */
package com.sysalin.tv.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImagePerformancePreferences_Factory implements Factory<ImagePerformancePreferences> {
  private final Provider<Context> contextProvider;

  private ImagePerformancePreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImagePerformancePreferences get() {
    // Every call reads the Context provider again and returns a new preferences object rather than
    // a cached one.
    return newInstance(contextProvider.get());
  }

  public static ImagePerformancePreferences_Factory create(Provider<Context> contextProvider) {
    return new ImagePerformancePreferences_Factory(contextProvider);
  }

  public static ImagePerformancePreferences newInstance(Context context) {
    return new ImagePerformancePreferences(context);
  }
}
