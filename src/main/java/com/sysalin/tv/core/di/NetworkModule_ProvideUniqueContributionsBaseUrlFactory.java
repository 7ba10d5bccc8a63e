/*
 * Supplies the contributions base URL string straight from the module, with no inputs. create()
 * always returns the same instance because the factory keeps no fields.
 */
package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideUniqueContributionsBaseUrlFactory implements Factory<String> {
  @Override
  public String get() {
    return provideUniqueContributionsBaseUrl();
  }

  public static NetworkModule_ProvideUniqueContributionsBaseUrlFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null URL from the module throws here, so dependents never receive null.
   */
  public static String provideUniqueContributionsBaseUrl() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUniqueContributionsBaseUrl());
  }

  private static final class InstanceHolder {
    static final NetworkModule_ProvideUniqueContributionsBaseUrlFactory INSTANCE = new NetworkModule_ProvideUniqueContributionsBaseUrlFactory();
  }
}
