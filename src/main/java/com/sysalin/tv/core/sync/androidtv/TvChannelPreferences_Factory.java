/*
 * Supplies TvChannelPreferences built from an Android Context, its only dependency. The Context
 * provider is called only inside get(), and each get() builds a new preferences object.
 */
package com.sysalin.tv.core.sync.androidtv;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TvChannelPreferences_Factory implements Factory<TvChannelPreferences> {
  private final Provider<Context> contextProvider;

  private TvChannelPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TvChannelPreferences get() {
    return newInstance(contextProvider.get());
  }

  public static TvChannelPreferences_Factory create(Provider<Context> contextProvider) {
    return new TvChannelPreferences_Factory(contextProvider);
  }

  /**
   * Skips the provider for callers that already hold a Context.
   */
  public static TvChannelPreferences newInstance(Context context) {
    return new TvChannelPreferences(context);
  }
}
