/*
 * Supplies a TorrentService built by TorrentModule from an Android Context and a TorrentSettings.
 * Each get() resolves both dependencies from their providers, calls provideTorrentService, and
 * rejects a null result. No service is retained by the factory.
 */
package com.sysalin.tv.core.di;

import android.content.Context;

import com.sysalin.tv.core.torrent.TorrentService;
import com.sysalin.tv.core.torrent.TorrentSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TorrentModule_ProvideTorrentServiceFactory implements Factory<TorrentService> {
  private final Provider<Context> contextProvider;

  private final Provider<TorrentSettings> torrentSettingsProvider;

  private TorrentModule_ProvideTorrentServiceFactory(Provider<Context> contextProvider,
      Provider<TorrentSettings> torrentSettingsProvider) {
    this.contextProvider = contextProvider;
    this.torrentSettingsProvider = torrentSettingsProvider;
  }

  @Override
  public TorrentService get() {
    // Context is resolved before the settings. If the settings provider throws, the module method
    // is never reached.
    return provideTorrentService(contextProvider.get(), torrentSettingsProvider.get());
  }

  public static TorrentModule_ProvideTorrentServiceFactory create(
      Provider<Context> contextProvider, Provider<TorrentSettings> torrentSettingsProvider) {
    return new TorrentModule_ProvideTorrentServiceFactory(contextProvider, torrentSettingsProvider);
  }

  public static TorrentService provideTorrentService(Context context,
      TorrentSettings torrentSettings) {
    // The module receives both arguments exactly as the providers returned them. This line only
    // adds the non-null check on what comes back.
    return Preconditions.checkNotNullFromProvides(TorrentModule.INSTANCE.provideTorrentService(context, torrentSettings));
  }
}
