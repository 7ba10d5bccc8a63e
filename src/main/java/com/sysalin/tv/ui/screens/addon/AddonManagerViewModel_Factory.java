/*
 * Builds AddonManagerViewModel instances for Dagger from twelve providers, one for each
 * constructor argument. A caller gets the factory through create, which only stores the providers,
 * so nothing is resolved until get is called. Each get pulls one value from every provider and
 * hands them to newInstance, which calls the ViewModel constructor directly. newInstance can also
 * be called on its own by code that already holds all twelve dependencies.
 */
package com.sysalin.tv.ui.screens.addon;

import android.content.Context;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.CollectionSyncService;
import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService;
import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver;
import com.sysalin.tv.core.trakt.TraktPublicListSourceResolver;
import com.sysalin.tv.data.local.CollectionsDataStore;
import com.sysalin.tv.data.local.ExperienceModeDataStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.repository.TrackingAddonConsentController;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Implements Dagger's Factory so the graph can ask for the ViewModel through get. Its only state
 * is the final providers, set once at construction, so one factory can serve any number of get
 * calls.
 */
public final class AddonManagerViewModel_Factory implements Factory<AddonManagerViewModel> {
  /**
   * Each field keeps a provider rather than a resolved value. Whether repeated get calls see the
   * same dependency object or a fresh one depends on how that binding is scoped elsewhere, not on
   * this class.
   */
  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<ExperienceModeDataStore> experienceModeDataStoreProvider;

  private final Provider<CollectionsDataStore> collectionsDataStoreProvider;

  private final Provider<CollectionSyncService> collectionSyncServiceProvider;

  private final Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider;

  private final Provider<StartupSyncService> startupSyncServiceProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider;

  private final Provider<TraktPublicListSourceResolver> traktPublicListSourceResolverProvider;

  private final Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create. It stores each provider as given without null
   * checks, so a null provider shows up only as a NullPointerException when get runs.
   */
  private AddonManagerViewModel_Factory(Provider<AddonRepository> addonRepositoryProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<ExperienceModeDataStore> experienceModeDataStoreProvider,
      Provider<CollectionsDataStore> collectionsDataStoreProvider,
      Provider<CollectionSyncService> collectionSyncServiceProvider,
      Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider,
      Provider<TraktPublicListSourceResolver> traktPublicListSourceResolverProvider,
      Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider,
      Provider<Context> contextProvider) {
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.experienceModeDataStoreProvider = experienceModeDataStoreProvider;
    this.collectionsDataStoreProvider = collectionsDataStoreProvider;
    this.collectionSyncServiceProvider = collectionSyncServiceProvider;
    this.homeCatalogSettingsSyncServiceProvider = homeCatalogSettingsSyncServiceProvider;
    this.startupSyncServiceProvider = startupSyncServiceProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.tmdbCollectionSourceResolverProvider = tmdbCollectionSourceResolverProvider;
    this.traktPublicListSourceResolverProvider = traktPublicListSourceResolverProvider;
    this.trackingAddonConsentControllerProvider = trackingAddonConsentControllerProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Java evaluates the twelve arguments left to right, so the providers are asked in field order,
   * starting with the addon repository and ending with the context. If one throws, the later ones
   * are never asked and no ViewModel is created.
   */
  @Override
  public AddonManagerViewModel get() {
    return newInstance(addonRepositoryProvider.get(), layoutPreferenceDataStoreProvider.get(), experienceModeDataStoreProvider.get(), collectionsDataStoreProvider.get(), collectionSyncServiceProvider.get(), homeCatalogSettingsSyncServiceProvider.get(), startupSyncServiceProvider.get(), profileManagerProvider.get(), tmdbCollectionSourceResolverProvider.get(), traktPublicListSourceResolverProvider.get(), trackingAddonConsentControllerProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point for the dependency graph. It only wraps the providers, so building the
   * factory is cheap and creates none of the dependencies.
   */
  public static AddonManagerViewModel_Factory create(
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<ExperienceModeDataStore> experienceModeDataStoreProvider,
      Provider<CollectionsDataStore> collectionsDataStoreProvider,
      Provider<CollectionSyncService> collectionSyncServiceProvider,
      Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<TmdbCollectionSourceResolver> tmdbCollectionSourceResolverProvider,
      Provider<TraktPublicListSourceResolver> traktPublicListSourceResolverProvider,
      Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider,
      Provider<Context> contextProvider) {
    return new AddonManagerViewModel_Factory(addonRepositoryProvider, layoutPreferenceDataStoreProvider, experienceModeDataStoreProvider, collectionsDataStoreProvider, collectionSyncServiceProvider, homeCatalogSettingsSyncServiceProvider, startupSyncServiceProvider, profileManagerProvider, tmdbCollectionSourceResolverProvider, traktPublicListSourceResolverProvider, trackingAddonConsentControllerProvider, contextProvider);
  }

  /**
   * Passes its arguments straight to the constructor in the same positional order. Any change to
   * AddonManagerViewModel's parameter list must be mirrored here, in get and in create.
   */
  public static AddonManagerViewModel newInstance(AddonRepository addonRepository,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      ExperienceModeDataStore experienceModeDataStore, CollectionsDataStore collectionsDataStore,
      CollectionSyncService collectionSyncService,
      HomeCatalogSettingsSyncService homeCatalogSettingsSyncService,
      StartupSyncService startupSyncService, ProfileManager profileManager,
      TmdbCollectionSourceResolver tmdbCollectionSourceResolver,
      TraktPublicListSourceResolver traktPublicListSourceResolver,
      TrackingAddonConsentController trackingAddonConsentController, Context context) {
    // Returns a new object on every call and caches nothing, so a caller that wants one shared
    // ViewModel must keep the result itself.
    return new AddonManagerViewModel(addonRepository, layoutPreferenceDataStore, experienceModeDataStore, collectionsDataStore, collectionSyncService, homeCatalogSettingsSyncService, startupSyncService, profileManager, tmdbCollectionSourceResolver, traktPublicListSourceResolver, trackingAddonConsentController, context);
  }
}
