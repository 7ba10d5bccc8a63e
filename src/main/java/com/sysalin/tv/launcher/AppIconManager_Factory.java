/*
 * Creates AppIconManager for Dagger from a Context provider; create stores the provider and each
 * get obtains a Context and passes it to newInstance, which constructs a new manager every time.
 */
package com.sysalin.tv.launcher;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppIconManager_Factory implements Factory<AppIconManager> {
  private final Provider<Context> contextProvider;

  private AppIconManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppIconManager get() {
    return newInstance(contextProvider.get());
  }

  public static AppIconManager_Factory create(Provider<Context> contextProvider) {
    return new AppIconManager_Factory(contextProvider);
  }

  public static AppIconManager newInstance(Context context) {
    return new AppIconManager(context);
  }
}
