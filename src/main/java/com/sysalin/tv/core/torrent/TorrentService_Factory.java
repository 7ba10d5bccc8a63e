/*
 * Builds TorrentService from an Android Context and TorrentSettings. The providers stay unresolved
 * until get(), which fetches the Context first and then the settings, and constructs a new service
 * on every call.
 */
package com.sysalin.tv.core.torrent;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TorrentService_Factory implements Factory<TorrentService> {
  private final Provider<Context> contextProvider;

  private final Provider<TorrentSettings> torrentSettingsProvider;

  private TorrentService_Factory(Provider<Context> contextProvider,
      Provider<TorrentSettings> torrentSettingsProvider) {
    this.contextProvider = contextProvider;
    this.torrentSettingsProvider = torrentSettingsProvider;
  }

  @Override
  public TorrentService get() {
    return newInstance(contextProvider.get(), torrentSettingsProvider.get());
  }

  public static TorrentService_Factory create(Provider<Context> contextProvider,
      Provider<TorrentSettings> torrentSettingsProvider) {
    return new TorrentService_Factory(contextProvider, torrentSettingsProvider);
  }

  /**
   * Direct construction path for callers that already hold both arguments, with no provider
   * lookup.
   */
  public static TorrentService newInstance(Context context, TorrentSettings torrentSettings) {
    return new TorrentService(context, torrentSettings);
  }
}
