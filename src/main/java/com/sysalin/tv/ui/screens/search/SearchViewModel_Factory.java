/*
 * Produces SearchViewModel instances from eleven dependencies: addon, catalog, meta and
 * watch-progress repositories, several local data stores, a poster options controller, a server
 * catalog and an Android Context. The private constructor routes creation through create(), which
 * stores the providers without calling them. get() resolves all eleven in parameter order and
 * passes them to newInstance(), which invokes the SearchViewModel constructor. Each get()
 * therefore yields a separate view model, while what each dependency resolves to is set by its own
 * binding.
 */
package com.sysalin.tv.ui.screens.search;

import android.content.Context;

import com.sysalin.tv.data.local.DiscoverSelectionDataStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.SearchHistoryDataStore;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.CatalogRepository;
import com.sysalin.tv.domain.repository.MetaRepository;
import com.sysalin.tv.domain.repository.WatchProgressRepository;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<DiscoverSelectionDataStore> discoverSelectionDataStoreProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<SearchHistoryDataStore> searchHistoryDataStoreProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider;

  /**
   * Named posterOptionsProvider, while newInstance() calls the matching parameter
   * posterOptionsController. The two are linked by position in the argument list, not by name.
   */
  private final Provider<PosterOptionsController> posterOptionsProvider;

  private final Provider<ServerCatalog> serverCatalogProvider;

  /**
   * The Context comes through a provider like any other dependency, so which Context the view
   * model receives is fixed by the binding, not by this class.
   */
  private final Provider<Context> contextProvider;

  /**
   * Only assigns fields, so a dependency that cannot be built does not fail until get() is called.
   */
  private SearchViewModel_Factory(Provider<AddonRepository> addonRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<DiscoverSelectionDataStore> discoverSelectionDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<SearchHistoryDataStore> searchHistoryDataStoreProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<PosterOptionsController> posterOptionsProvider,
      Provider<ServerCatalog> serverCatalogProvider, Provider<Context> contextProvider) {
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.discoverSelectionDataStoreProvider = discoverSelectionDataStoreProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.searchHistoryDataStoreProvider = searchHistoryDataStoreProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.watchedSeriesStateHolderProvider = watchedSeriesStateHolderProvider;
    this.posterOptionsProvider = posterOptionsProvider;
    this.serverCatalogProvider = serverCatalogProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SearchViewModel get() {
    // Queries the providers left to right, matching the declaration order of the fields. Every
    // call builds a new SearchViewModel, and a failure in any provider aborts the whole call
    // before the constructor runs.
    return newInstance(addonRepositoryProvider.get(), catalogRepositoryProvider.get(), metaRepositoryProvider.get(), discoverSelectionDataStoreProvider.get(), layoutPreferenceDataStoreProvider.get(), searchHistoryDataStoreProvider.get(), watchProgressRepositoryProvider.get(), watchedSeriesStateHolderProvider.get(), posterOptionsProvider.get(), serverCatalogProvider.get(), contextProvider.get());
  }

  /**
   * Public route to the private constructor. The argument order must stay aligned with the field
   * assignments, since two providers of the same type would not be caught if swapped.
   */
  public static SearchViewModel_Factory create(Provider<AddonRepository> addonRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<DiscoverSelectionDataStore> discoverSelectionDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<SearchHistoryDataStore> searchHistoryDataStoreProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<PosterOptionsController> posterOptionsProvider,
      Provider<ServerCatalog> serverCatalogProvider, Provider<Context> contextProvider) {
    return new SearchViewModel_Factory(addonRepositoryProvider, catalogRepositoryProvider, metaRepositoryProvider, discoverSelectionDataStoreProvider, layoutPreferenceDataStoreProvider, searchHistoryDataStoreProvider, watchProgressRepositoryProvider, watchedSeriesStateHolderProvider, posterOptionsProvider, serverCatalogProvider, contextProvider);
  }

  /**
   * Builds the view model directly from resolved objects with no provider involved, in the same
   * parameter order the constructor expects.
   */
  public static SearchViewModel newInstance(AddonRepository addonRepository,
      CatalogRepository catalogRepository, MetaRepository metaRepository,
      DiscoverSelectionDataStore discoverSelectionDataStore,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      SearchHistoryDataStore searchHistoryDataStore,
      WatchProgressRepository watchProgressRepository,
      WatchedSeriesStateHolder watchedSeriesStateHolder,
      PosterOptionsController posterOptionsController, ServerCatalog serverCatalog,
      Context context) {
    return new SearchViewModel(addonRepository, catalogRepository, metaRepository, discoverSelectionDataStore, layoutPreferenceDataStore, searchHistoryDataStore, watchProgressRepository, watchedSeriesStateHolder, posterOptionsController, serverCatalog, context);
  }
}
