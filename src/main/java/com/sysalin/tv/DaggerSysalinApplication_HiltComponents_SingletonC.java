package com.sysalin.tv;

import com.google.common.collect.ImmutableMap;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.account.AccountViewModel;
import com.sysalin.tv.ui.screens.account.AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.home.HomeViewModel;
import com.sysalin.tv.ui.screens.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.library.LibraryViewModel;
import com.sysalin.tv.ui.screens.library.LibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.party.PartyViewModel;
import com.sysalin.tv.ui.screens.party.PartyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.player.PlayerViewModel;
import com.sysalin.tv.ui.screens.player.PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.search.SearchViewModel;
import com.sysalin.tv.ui.screens.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.settings.TraktViewModel;
import com.sysalin.tv.ui.screens.settings.TraktViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.sysalin.tv.updater.UpdateViewModel;
import com.sysalin.tv.updater.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dagger.internal.Provider;

/**
 * Generated singleton component. The view-model component holds one provider
 * per view model and maps each view-model class key to its provider.
 */
public final class DaggerSysalinApplication_HiltComponents_SingletonC {
  /**
   * Holds one provider per view model in this component and exposes them as a single keyed map. A
   * view model with a field here but no put call below cannot be found through the map. A put call
   * with no field cannot compile, so the two lists must be kept in step.
   */
  private static final class ViewModelCImpl extends SysalinApplication_HiltComponents.ViewModelC {

    /**
     * The provider fields are not final and have no initializer here. Each one must hold a
     * provider before the map builder below reads it, or the put for that entry fails on null. The
     * fields run in ascending order of view-model class name, the same order as the put calls.
     */
    Provider<AccountViewModel> accountViewModelProvider;

    Provider<AddonManagerViewModel> addonManagerViewModelProvider;

    Provider<AdvancedSettingsViewModel> advancedSettingsViewModelProvider;

    /**
     * Sorting by full class name puts AmbientModeSettingsViewModel before AmbientModeViewModel,
     * because 'S' sorts before 'V' at the first point where the names differ. This is why a
     * settings screen sits ahead of its base screen here.
     */
    Provider<AmbientModeSettingsViewModel> ambientModeSettingsViewModelProvider;

    Provider<AmbientModeViewModel> ambientModeViewModelProvider;

    Provider<AnimeSkipSettingsViewModel> animeSkipSettingsViewModelProvider;

    Provider<CastDetailViewModel> castDetailViewModelProvider;

    Provider<CatalogOrderViewModel> catalogOrderViewModelProvider;

    Provider<CollectionEditorViewModel> collectionEditorViewModelProvider;

    Provider<CollectionManagementViewModel> collectionManagementViewModelProvider;

    Provider<DebridSettingsViewModel> debridSettingsViewModelProvider;

    Provider<DebugSettingsViewModel> debugSettingsViewModelProvider;

    /**
     * ExperienceModeSelectionViewModel comes before ExperienceModeSettingsViewModel because the
     * names first differ at "Sel" against "Set", and 'l' sorts before 't'.
     */
    Provider<ExperienceModeSelectionViewModel> experienceModeSelectionViewModelProvider;

    Provider<ExperienceModeSettingsViewModel> experienceModeSettingsViewModelProvider;

    Provider<FolderDetailViewModel> folderDetailViewModelProvider;

    Provider<HomeViewModel> homeViewModelProvider;

    Provider<LayoutSettingsViewModel> layoutSettingsViewModelProvider;

    /**
     * LibraryServersViewModel sorts ahead of LibraryViewModel for the same reason as the ambient
     * pair: 'S' comes before 'V' at the first differing character.
     */
    Provider<LibraryServersViewModel> libraryServersViewModelProvider;

    Provider<LibraryViewModel> libraryViewModelProvider;

    /**
     * MDBListSettingsViewModel and MdbListTrackerViewModel, on the next field, are two separate
     * classes with separate key holders. Each must keep its own entry in the map. Upper-case 'D'
     * sorts before lower-case 'd', which puts this one first. The field name lower-cases only the
     * leading letter of the class name.
     */
    Provider<MDBListSettingsViewModel> mDBListSettingsViewModelProvider;

    Provider<MdbListTrackerViewModel> mdbListTrackerViewModelProvider;

    Provider<MediaServersViewModel> mediaServersViewModelProvider;

    Provider<MetaDetailsViewModel> metaDetailsViewModelProvider;

    Provider<PartyViewModel> partyViewModelProvider;

    /**
     * PlaybackAvailabilityViewModel and PosterOptionsViewModel, on a later field, live under
     * ui.components rather than ui.screens. They sit in the same single map as the screen view
     * models and are ordered by simple class name, not by package.
     */
    Provider<PlaybackAvailabilityViewModel> playbackAvailabilityViewModelProvider;

    Provider<PlaybackSettingsViewModel> playbackSettingsViewModelProvider;

    Provider<PlayerViewModel> playerViewModelProvider;

    Provider<PluginViewModel> pluginViewModelProvider;

    Provider<PosterOptionsViewModel> posterOptionsViewModelProvider;

    Provider<ProfileSelectionViewModel> profileSelectionViewModelProvider;

    Provider<ProfileSettingsViewModel> profileSettingsViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<ServerCatalogViewModel> serverCatalogViewModelProvider;

    Provider<ServerConnectionViewModel> serverConnectionViewModelProvider;

    Provider<SimklSettingsViewModel> simklSettingsViewModelProvider;

    Provider<StreamScreenViewModel> streamScreenViewModelProvider;

    Provider<SubtitleFontsViewModel> subtitleFontsViewModelProvider;

    Provider<SupportersContributorsViewModel> supportersContributorsViewModelProvider;

    Provider<ThemeSettingsViewModel> themeSettingsViewModelProvider;

    /**
     * TmdbEntityBrowseViewModel and TmdbSettingsViewModel, on the next field, are distinct keys.
     * Both must be present for either to be found through the map.
     */
    Provider<TmdbEntityBrowseViewModel> tmdbEntityBrowseViewModelProvider;

    Provider<TmdbSettingsViewModel> tmdbSettingsViewModelProvider;

    Provider<TrackingSettingsViewModel> trackingSettingsViewModelProvider;

    Provider<TraktViewModel> traktViewModelProvider;

    /**
     * Last of the 44 provider fields. A new view model whose name sorts after this one would go
     * below it, with its put call appended at the end of the builder chain.
     */
    Provider<UpdateViewModel> updateViewModelProvider;

    // Maps each view model's lazy class key name to its provider.
    ImmutableMap hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder() {
      // Builds the lookup from each view model's lazy class key name to the provider that creates
      // it. Guava's builder rejects a null key or value with a NullPointerException at put, so
      // every provider field must be assigned before this runs. A key added twice makes build()
      // throw IllegalArgumentException rather than keep one entry. The 44 passed to
      // builderWithExpectedSize matches the 44 provider fields and 44 put calls. It only presizes
      // the builder: a wrong count still builds a correct map. When a view model is added or
      // removed, the field, the put call and this number should change together. The resulting map
      // iterates in insertion order, which here follows the field order. Lookups go by key, so
      // reordering the put calls changes only iteration order, not which provider a key resolves
      // to.
      return ImmutableMap.builderWithExpectedSize(44).put(AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, accountViewModelProvider).put(AddonManagerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, addonManagerViewModelProvider).put(AdvancedSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, advancedSettingsViewModelProvider).put(AmbientModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ambientModeSettingsViewModelProvider).put(AmbientModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ambientModeViewModelProvider).put(AnimeSkipSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, animeSkipSettingsViewModelProvider).put(CastDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, castDetailViewModelProvider).put(CatalogOrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, catalogOrderViewModelProvider).put(CollectionEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, collectionEditorViewModelProvider).put(CollectionManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, collectionManagementViewModelProvider).put(DebridSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, debridSettingsViewModelProvider).put(DebugSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, debugSettingsViewModelProvider).put(ExperienceModeSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, experienceModeSelectionViewModelProvider).put(ExperienceModeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, experienceModeSettingsViewModelProvider).put(FolderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, folderDetailViewModelProvider).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, homeViewModelProvider).put(LayoutSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, layoutSettingsViewModelProvider).put(LibraryServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, libraryServersViewModelProvider).put(LibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, libraryViewModelProvider).put(MDBListSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mDBListSettingsViewModelProvider).put(MdbListTrackerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mdbListTrackerViewModelProvider).put(MediaServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mediaServersViewModelProvider).put(MetaDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, metaDetailsViewModelProvider).put(PartyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, partyViewModelProvider).put(PlaybackAvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playbackAvailabilityViewModelProvider).put(PlaybackSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playbackSettingsViewModelProvider).put(PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playerViewModelProvider).put(PluginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, pluginViewModelProvider).put(PosterOptionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, posterOptionsViewModelProvider).put(ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileSelectionViewModelProvider).put(ProfileSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileSettingsViewModelProvider).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider).put(ServerCatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, serverCatalogViewModelProvider).put(ServerConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, serverConnectionViewModelProvider).put(SimklSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, simklSettingsViewModelProvider).put(StreamScreenViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, streamScreenViewModelProvider).put(SubtitleFontsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, subtitleFontsViewModelProvider).put(SupportersContributorsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, supportersContributorsViewModelProvider).put(ThemeSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, themeSettingsViewModelProvider).put(TmdbEntityBrowseViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tmdbEntityBrowseViewModelProvider).put(TmdbSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tmdbSettingsViewModelProvider).put(TrackingSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, trackingSettingsViewModelProvider).put(TraktViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, traktViewModelProvider).put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, updateViewModelProvider).build();
    }
  }
}
