/*
 * Builds AndroidTvChannelManager from an Android Context and TvChannelPreferences, both fetched
 * through providers only when get() is called. newInstance lets callers that already hold both
 * values skip the providers.
 */
package com.sysalin.tv.core.sync.androidtv;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidTvChannelManager_Factory implements Factory<AndroidTvChannelManager> {
  private final Provider<Context> contextProvider;

  private final Provider<TvChannelPreferences> prefsProvider;

  private AndroidTvChannelManager_Factory(Provider<Context> contextProvider,
      Provider<TvChannelPreferences> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AndroidTvChannelManager get() {
    // The Context provider is queried before the preferences provider, and each call constructs a
    // new manager.
    return newInstance(contextProvider.get(), prefsProvider.get());
  }

  public static AndroidTvChannelManager_Factory create(Provider<Context> contextProvider,
      Provider<TvChannelPreferences> prefsProvider) {
    return new AndroidTvChannelManager_Factory(contextProvider, prefsProvider);
  }

  public static AndroidTvChannelManager newInstance(Context context,
      TvChannelPreferences prefs) {
    return new AndroidTvChannelManager(context, prefs);
  }
}
