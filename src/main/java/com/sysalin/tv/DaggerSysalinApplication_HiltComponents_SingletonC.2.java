package com.sysalin.tv;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel;
import com.sysalin.tv.ui.screens.account.AccountViewModel;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel;
import com.sysalin.tv.ui.screens.home.HomeViewModel;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel;
import com.sysalin.tv.ui.screens.library.LibraryViewModel;
import com.sysalin.tv.ui.screens.party.PartyViewModel;
import com.sysalin.tv.ui.screens.player.PlayerViewModel;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel;
import com.sysalin.tv.ui.screens.search.SearchViewModel;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel;
import com.sysalin.tv.ui.screens.settings.TraktViewModel;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel;
import com.sysalin.tv.updater.UpdateViewModel;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Provider;

import java.util.Map;

public final class DaggerSysalinApplication_HiltComponents_SingletonC {
  private static final class ViewModelCImpl extends SysalinApplication_HiltComponents.ViewModelC {
    /**
     * These fields are not final because they are assigned in initialize and initialize2, not at
     * declaration.
     */
    Provider<AccountViewModel> accountViewModelProvider;

    Provider<AddonManagerViewModel> addonManagerViewModelProvider;

    Provider<AdvancedSettingsViewModel> advancedSettingsViewModelProvider;

    Provider<AmbientModeSettingsViewModel> ambientModeSettingsViewModelProvider;

    Provider<AmbientModeViewModel> ambientModeViewModelProvider;

    Provider<AnimeSkipSettingsViewModel> animeSkipSettingsViewModelProvider;

    Provider<CastDetailViewModel> castDetailViewModelProvider;

    Provider<CatalogOrderViewModel> catalogOrderViewModelProvider;

    Provider<CollectionEditorViewModel> collectionEditorViewModelProvider;

    Provider<CollectionManagementViewModel> collectionManagementViewModelProvider;

    Provider<DebridSettingsViewModel> debridSettingsViewModelProvider;

    Provider<DebugSettingsViewModel> debugSettingsViewModelProvider;

    Provider<ExperienceModeSelectionViewModel> experienceModeSelectionViewModelProvider;

    Provider<ExperienceModeSettingsViewModel> experienceModeSettingsViewModelProvider;

    Provider<FolderDetailViewModel> folderDetailViewModelProvider;

    Provider<HomeViewModel> homeViewModelProvider;

    Provider<LayoutSettingsViewModel> layoutSettingsViewModelProvider;

    Provider<LibraryServersViewModel> libraryServersViewModelProvider;

    Provider<LibraryViewModel> libraryViewModelProvider;

    Provider<MDBListSettingsViewModel> mDBListSettingsViewModelProvider;

    Provider<MdbListTrackerViewModel> mdbListTrackerViewModelProvider;

    Provider<MediaServersViewModel> mediaServersViewModelProvider;

    Provider<MetaDetailsViewModel> metaDetailsViewModelProvider;

    Provider<PartyViewModel> partyViewModelProvider;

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

    Provider<TmdbEntityBrowseViewModel> tmdbEntityBrowseViewModelProvider;

    Provider<TmdbSettingsViewModel> tmdbSettingsViewModelProvider;

    Provider<TrackingSettingsViewModel> trackingSettingsViewModelProvider;

    Provider<TraktViewModel> traktViewModelProvider;

    Provider<UpdateViewModel> updateViewModelProvider;

    /**
     * This is assigned at field initialization, before any initialize method runs. So every
     * SwitchingProvider created there receives a non-null back reference to this component.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * This fills ids 0 to 24, and initialize2 fills 25 to 43. Both must run before
     * getHiltViewModelMap is called, or the provider fields it reads are still null.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.addonManagerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.advancedSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.ambientModeSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.ambientModeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.animeSkipSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.castDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.catalogOrderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.collectionEditorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.collectionManagementViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.debridSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.debugSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.experienceModeSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.experienceModeSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.folderDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.layoutSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.libraryServersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.libraryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.mDBListSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.mdbListTrackerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.mediaServersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.metaDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.partyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.playbackAvailabilityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    /**
     * This carries on exactly where initialize stops, at id 25. A new view model needs the next
     * free id here, plus a matching field.
     */
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.playbackSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.playerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.pluginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.posterOptionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.profileSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.profileSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.serverCatalogViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.serverConnectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.simklSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.streamScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
      this.subtitleFontsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 36);
      this.supportersContributorsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 37);
      this.themeSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 38);
      this.tmdbEntityBrowseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 39);
      this.tmdbSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 40);
      this.trackingSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 41);
      this.traktViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 42);
      this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 43);
    }

    /**
     * This wraps the builder's result in a LazyClassKeyMap, which keys entries by class name. A
     * view model class is then only resolved when it is looked up, not when the map is built. A
     * new map is built on every call.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
    }

    /**
     * No view model in this component takes assisted arguments, so this map is always empty and
     * every lookup in it misses.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * One provider class serves every view model, told apart only by id. It keeps the singleton,
     * activity-retained and view-model components so the view model it stands for can draw
     * dependencies from any of the three scopes.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Each provider field gets a distinct id from 0 to 43, given in the order the fields are
       * declared. Reusing or shifting an id makes a provider stand for a different view model than
       * its field's type says.
       */
      private final int id;

      /**
       * The id is stored as given, with no range check. A caller must pass a value from 0 to 43
       * that matches the field being set.
       */
      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }
    }
  }
}
