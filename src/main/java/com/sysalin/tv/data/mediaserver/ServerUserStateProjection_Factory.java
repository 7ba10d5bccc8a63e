/*
 * Supplies ServerUserStateProjection objects, which combine server-side sources (ServerCatalog,
 * ServerRepository) with locally kept watch state (WatchProgressRepository,
 * WatchProgressPreferences, WatchedItemsPreferences) and a ProfileManager. The six providers are
 * captured by create() and left untouched until get(), which resolves them in declaration order
 * and forwards the values to newInstance. newInstance is the single place that calls the
 * constructor, so both construction paths build objects the same way.
 */
package com.sysalin.tv.data.mediaserver;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.local.WatchProgressPreferences;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerUserStateProjection_Factory implements Factory<ServerUserStateProjection> {
  private final Provider<ServerCatalog> catalogProvider;

  private final Provider<ServerRepository> repositoryProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<WatchProgressPreferences> watchProgressPreferencesProvider;

  private final Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Each parameter is stored as given with no null check, so a null provider fails only later,
   * when get() dereferences it.
   */
  private ServerUserStateProjection_Factory(Provider<ServerCatalog> catalogProvider,
      Provider<ServerRepository> repositoryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.catalogProvider = catalogProvider;
    this.repositoryProvider = repositoryProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.watchProgressPreferencesProvider = watchProgressPreferencesProvider;
    this.watchedItemsPreferencesProvider = watchedItemsPreferencesProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public ServerUserStateProjection get() {
    // Resolves catalog, repository, progress repository, progress preferences, watched preferences
    // and profile manager in that order, then constructs a fresh projection; nothing is cached
    // between calls.
    return newInstance(catalogProvider.get(), repositoryProvider.get(), watchProgressRepositoryProvider.get(), watchProgressPreferencesProvider.get(), watchedItemsPreferencesProvider.get(), profileManagerProvider.get());
  }

  /**
   * Public way to obtain the factory; the parameter order mirrors the private constructor.
   */
  public static ServerUserStateProjection_Factory create(Provider<ServerCatalog> catalogProvider,
      Provider<ServerRepository> repositoryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new ServerUserStateProjection_Factory(catalogProvider, repositoryProvider, watchProgressRepositoryProvider, watchProgressPreferencesProvider, watchedItemsPreferencesProvider, profileManagerProvider);
  }

  /**
   * Builds the projection directly from already-resolved dependencies, in the order the
   * constructor expects, without going through any provider.
   */
  public static ServerUserStateProjection newInstance(ServerCatalog catalog,
      ServerRepository repository, WatchProgressRepository watchProgressRepository,
      WatchProgressPreferences watchProgressPreferences,
      WatchedItemsPreferences watchedItemsPreferences, ProfileManager profileManager) {
    return new ServerUserStateProjection(catalog, repository, watchProgressRepository, watchProgressPreferences, watchedItemsPreferences, profileManager);
  }
}
