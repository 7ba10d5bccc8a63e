package com.sysalin.tv.core.di;

import android.content.Context;

import com.sysalin.tv.core.torrent.TorrentSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Reads the context on each get() and asks the module for the torrent settings.
 */
public final class TorrentModule_ProvideTorrentSettingsFactory implements Factory<TorrentSettings> {
  private final Provider<Context> contextProvider;

  private TorrentModule_ProvideTorrentSettingsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TorrentSettings get() {
    return provideTorrentSettings(contextProvider.get());
  }

  public static TorrentModule_ProvideTorrentSettingsFactory create(
      Provider<Context> contextProvider) {
    return new TorrentModule_ProvideTorrentSettingsFactory(contextProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static TorrentSettings provideTorrentSettings(Context context) {
    return Preconditions.checkNotNullFromProvides(TorrentModule.INSTANCE.provideTorrentSettings(context));
  }
}
