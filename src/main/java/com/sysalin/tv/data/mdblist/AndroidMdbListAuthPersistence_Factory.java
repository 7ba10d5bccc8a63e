/*
 * Builds AndroidMdbListAuthPersistence from a single Android Context supplied through a provider.
 * The provider is read once each time get() runs.
 */
package com.sysalin.tv.data.mdblist;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidMdbListAuthPersistence_Factory implements Factory<AndroidMdbListAuthPersistence> {
  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create(). The Context provider is held without being
   * read.
   */
  private AndroidMdbListAuthPersistence_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidMdbListAuthPersistence get() {
    // A new persistence object per call, built from whatever Context the provider returns at that
    // moment.
    return newInstance(contextProvider.get());
  }

  public static AndroidMdbListAuthPersistence_Factory create(Provider<Context> contextProvider) {
    return new AndroidMdbListAuthPersistence_Factory(contextProvider);
  }

  public static AndroidMdbListAuthPersistence newInstance(Context context) {
    return new AndroidMdbListAuthPersistence(context);
  }
}
