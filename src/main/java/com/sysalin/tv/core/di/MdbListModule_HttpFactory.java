/*
 * Supplies MdbListHttpClient by passing the MDBList configuration to MdbListModule.INSTANCE.http.
 * Its output type is taken by the auth, API and other MDBList factories in this document.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.mdblist.MdbListConfiguration;
import com.sysalin.tv.data.mdblist.MdbListHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MdbListModule_HttpFactory implements Factory<MdbListHttpClient> {
  private final Provider<MdbListConfiguration> configurationProvider;

  private MdbListModule_HttpFactory(Provider<MdbListConfiguration> configurationProvider) {
    this.configurationProvider = configurationProvider;
  }

  @Override
  public MdbListHttpClient get() {
    // The configuration is fetched on every call, and a new client comes back each time.
    return http(configurationProvider.get());
  }

  public static MdbListModule_HttpFactory create(
      Provider<MdbListConfiguration> configurationProvider) {
    return new MdbListModule_HttpFactory(configurationProvider);
  }

  /**
   * Rejects a null client from the module by throwing.
   */
  public static MdbListHttpClient http(MdbListConfiguration configuration) {
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.http(configuration));
  }
}
