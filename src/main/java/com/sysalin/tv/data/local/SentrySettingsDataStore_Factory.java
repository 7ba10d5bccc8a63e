/*
 * Supplies SentrySettingsDataStore objects built only from an Android Context. That Context comes
 * from a provider resolved in get().
 */
package com.sysalin.tv.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SentrySettingsDataStore_Factory implements Factory<SentrySettingsDataStore> {
  private final Provider<Context> contextProvider;

  private SentrySettingsDataStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SentrySettingsDataStore get() {
    return newInstance(contextProvider.get());
  }

  public static SentrySettingsDataStore_Factory create(Provider<Context> contextProvider) {
    return new SentrySettingsDataStore_Factory(contextProvider);
  }

  /**
   * Static, so callers holding a Context can skip the provider. Each call constructs a separate
   * store.
   */
  public static SentrySettingsDataStore newInstance(Context context) {
    return new SentrySettingsDataStore(context);
  }
}
