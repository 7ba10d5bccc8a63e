/*
 * Builds DirectDebridResolver objects from a debrid settings store, three service-specific
 * resolvers and a local debrid service. create keeps the five providers, get calls each of them
 * once per request, and newInstance hands the results to the resolver constructor. Every get call
 * yields a new resolver.
 */
package com.sysalin.tv.core.debrid;

import com.sysalin.tv.data.local.DebridSettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DirectDebridResolver_Factory implements Factory<DirectDebridResolver> {
  private final Provider<DebridSettingsDataStore> dataStoreProvider;

  /**
   * The three resolver providers below are all resolved on every get call, even though the
   * settings store may point at only one service.
   */
  private final Provider<TorboxDirectDebridResolver> torboxResolverProvider;

  private final Provider<RealDebridDirectDebridResolver> realDebridResolverProvider;

  private final Provider<PremiumizeDirectDebridResolver> premiumizeResolverProvider;

  /**
   * Last constructor argument, so it is fetched after the three resolvers.
   */
  private final Provider<LocalDebridService> localDebridServiceProvider;

  private DirectDebridResolver_Factory(
      Provider<DebridSettingsDataStore> dataStoreProvider,
      Provider<TorboxDirectDebridResolver> torboxResolverProvider,
      Provider<RealDebridDirectDebridResolver> realDebridResolverProvider,
      Provider<PremiumizeDirectDebridResolver> premiumizeResolverProvider,
      Provider<LocalDebridService> localDebridServiceProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.torboxResolverProvider = torboxResolverProvider;
    this.realDebridResolverProvider = realDebridResolverProvider;
    this.premiumizeResolverProvider = premiumizeResolverProvider;
    this.localDebridServiceProvider = localDebridServiceProvider;
  }

  @Override
  public DirectDebridResolver get() {
    // Each provider is called here in constructor order, so a failure while building an earlier
    // resolver stops the later ones from being requested.
    return newInstance(dataStoreProvider.get(), torboxResolverProvider.get(), realDebridResolverProvider.get(), premiumizeResolverProvider.get(), localDebridServiceProvider.get());
  }

  public static DirectDebridResolver_Factory create(Provider<DebridSettingsDataStore> dataStoreProvider,
      Provider<TorboxDirectDebridResolver> torboxResolverProvider,
      Provider<RealDebridDirectDebridResolver> realDebridResolverProvider,
      Provider<PremiumizeDirectDebridResolver> premiumizeResolverProvider,
      Provider<LocalDebridService> localDebridServiceProvider) {
    return new DirectDebridResolver_Factory(dataStoreProvider, torboxResolverProvider, realDebridResolverProvider, premiumizeResolverProvider, localDebridServiceProvider);
  }

  /**
   * Direct path that skips the providers. Callers must pass the same five objects in the same
   * order the constructor expects.
   */
  public static DirectDebridResolver newInstance(DebridSettingsDataStore dataStore,
      TorboxDirectDebridResolver torboxResolver,
      RealDebridDirectDebridResolver realDebridResolver,
      PremiumizeDirectDebridResolver premiumizeResolver, LocalDebridService localDebridService) {
    return new DirectDebridResolver(dataStore, torboxResolver, realDebridResolver, premiumizeResolver, localDebridService);
  }
}
