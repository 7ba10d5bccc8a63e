/*
 * Builds AndroidServerPersistence objects from one Context supplier: get() reads a Context from
 * the stored provider and passes it to newInstance, which runs the constructor.
 */
package com.sysalin.tv.data.mediaserver;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidServerPersistence_Factory implements Factory<AndroidServerPersistence> {
  private final Provider<Context> contextProvider;

  private AndroidServerPersistence_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidServerPersistence get() {
    // The Context is fetched on each call rather than when the factory is built, so the provider
    // is consulted only when an object is wanted.
    return newInstance(contextProvider.get());
  }

  public static AndroidServerPersistence_Factory create(Provider<Context> contextProvider) {
    return new AndroidServerPersistence_Factory(contextProvider);
  }

  public static AndroidServerPersistence newInstance(Context context) {
    return new AndroidServerPersistence(context);
  }
}
