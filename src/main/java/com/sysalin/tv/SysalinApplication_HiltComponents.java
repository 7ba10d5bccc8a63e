/*
 * Sets up the Dagger component tree that Hilt uses while the app runs: one application-wide root,
 * then nested scopes for retained activity state, activities, fragments, views, view models and
 * services. A parent component learns about a child by installing a small module that names the
 * child as a subcomponent and binds Hilt's generic builder type to the child's Builder. Hilt's
 * component managers then fetch that builder through an entry-point interface that the parent
 * implements. A child can inject every binding of its ancestors, so anything installed in the root
 * reaches all lower scopes. View-model support is split into two halves: keys registered in
 * ActivityRetainedC and bindings supplied in ViewModelC.
 */
package com.sysalin.tv;

import com.sysalin.tv.core.di.LibrarySyncModule;
import com.sysalin.tv.core.di.MdbListModule;
import com.sysalin.tv.core.di.MediaServerModule;
import com.sysalin.tv.core.di.NetworkModule;
import com.sysalin.tv.core.di.ProfileModule;
import com.sysalin.tv.core.di.RepositoryModule;
import com.sysalin.tv.core.di.SupabaseModule;
import com.sysalin.tv.core.di.TorrentModule;
import com.sysalin.tv.core.di.TrackingModule;
import com.sysalin.tv.core.sync.androidtv.HiltWrapper_TvChannelSyncEntryPoint;
import com.sysalin.tv.core.sync.androidtv.TvChannelRefreshJobService;
import com.sysalin.tv.di.PluginModule;
import com.sysalin.tv.kinohub.HiltWrapper_KinoHubAvailabilityEntryPoint;
import com.sysalin.tv.kinohub.HiltWrapper_KinoHubLocaleSyncEntryPoint;
import com.sysalin.tv.kinohub.HiltWrapper_KinoHubStreamsEntryPoint;
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel_HiltModules;
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.ExperienceModeSelectionViewModel_HiltModules;
import com.sysalin.tv.ui.screens.ServerCatalogViewModel_HiltModules;
import com.sysalin.tv.ui.screens.account.AccountViewModel_HiltModules;
import com.sysalin.tv.ui.screens.account.ServerConnectionViewModel_HiltModules;
import com.sysalin.tv.ui.screens.addon.AddonManagerViewModel_HiltModules;
import com.sysalin.tv.ui.screens.addon.CatalogOrderViewModel_HiltModules;
import com.sysalin.tv.ui.screens.ambient.AmbientModeViewModel_HiltModules;
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel_HiltModules;
import com.sysalin.tv.ui.screens.collection.CollectionEditorViewModel_HiltModules;
import com.sysalin.tv.ui.screens.collection.CollectionManagementViewModel_HiltModules;
import com.sysalin.tv.ui.screens.collection.FolderDetailViewModel_HiltModules;
import com.sysalin.tv.ui.screens.detail.MetaDetailsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.home.HomeViewModel_HiltModules;
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel_HiltModules;
import com.sysalin.tv.ui.screens.library.LibraryViewModel_HiltModules;
import com.sysalin.tv.ui.screens.party.PartyViewModel_HiltModules;
import com.sysalin.tv.ui.screens.player.PlayerViewModel_HiltModules;
import com.sysalin.tv.ui.screens.plugin.PluginViewModel_HiltModules;
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel_HiltModules;
import com.sysalin.tv.ui.screens.search.SearchViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.AdvancedSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.AmbientModeSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.AnimeSkipSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.DebridSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.DebugSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.ExperienceModeSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.HiltWrapper_ClearCwCacheEntryPoint;
import com.sysalin.tv.ui.screens.settings.HiltWrapper_ProfileManagerEntryPoint;
import com.sysalin.tv.ui.screens.settings.LayoutSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.MdbListTrackerViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.MediaServersViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.PlaybackSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.ProfileSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.SimklSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.SubtitleFontsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.SupportersContributorsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.ThemeSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.TmdbSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.TrackingSettingsViewModel_HiltModules;
import com.sysalin.tv.ui.screens.settings.TraktViewModel_HiltModules;
import com.sysalin.tv.ui.screens.stream.StreamScreenViewModel_HiltModules;
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel_HiltModules;
import com.sysalin.tv.updater.UpdateViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * Only a namespace for the component and module types nested below; the private constructor keeps
 * it from being instantiated.
 */
public final class SysalinApplication_HiltComponents {
  private SysalinApplication_HiltComponents() {
  }

  /**
   * SingletonC installs this module, which makes ActivityRetainedC a direct child of the
   * application root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Any request for Hilt's ActivityRetainedComponentBuilder gets ActivityRetainedC's builder, so
     * the retained-component manager can create the child without knowing its concrete class.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * ActivityRetainedC installs this module, so each activity component sits under a retained
   * component and can inject its bindings.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * The activity component manager asks for the generic ActivityComponentBuilder through the
     * entry point on ActivityRetainedC and receives ActivityC's builder through this binding.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * ActivityRetainedC installs this module, not ActivityC, so view-model components hang under the
   * retained scope and don't depend on a single activity instance.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * HiltViewModelFactory asks for the generic ViewModelComponentBuilder and receives
     * ViewModelC's builder through this binding.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * SingletonC installs this module, so service components are children of the root and see only
   * application-wide bindings.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * The service component manager obtains this builder through the
     * ServiceComponentBuilderEntryPoint that SingletonC implements.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * ActivityC installs this module, so a view attached directly to an activity gets a component
   * under that activity.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Lets the view component manager, which reaches the builder through ActivityC's
     * ViewComponentBuilderEntryPoint, build ViewC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * FragmentC installs this module, so a view inside a fragment gets a component under that
   * fragment and sees fragment as well as activity bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Reached through FragmentC's ViewWithFragmentComponentBuilderEntryPoint when a view inside a
     * fragment needs its component.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * ActivityC installs this module, placing every fragment component under the component of its
   * hosting activity.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * The fragment component manager gets this builder through ActivityC's
     * FragmentComponentBuilderEntryPoint.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * The root component. The listed app modules supply application-wide bindings that every
   * descendant can inject. Only the ActivityRetainedC and ServiceC builder modules are installed
   * here, so all other components are reached through those two branches. Carrying both the
   * jakarta and javax Singleton scopes lets bindings scoped with either annotation live here. Each
   * implemented entry-point interface lets code outside constructor injection cast this component
   * and pull bindings from it. Dropping an interface breaks such a cast at run time rather than at
   * compile time.
   */
  @Component(
      modules = {
          NetworkModule.class,
          RepositoryModule.class,
          SupabaseModule.class,
          TorrentModule.class,
          TrackingModule.class,
          MediaServerModule.class,
          MdbListModule.class,
          ProfileModule.class,
          PluginModule.class,
          LibrarySyncModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements SysalinApplication_GeneratedInjector,
      TvChannelRefreshJobService.TvChannelJobEntryPoint,
      HiltWrapper_TvChannelSyncEntryPoint,
      HiltWrapper_KinoHubAvailabilityEntryPoint,
      HiltWrapper_KinoHubLocaleSyncEntryPoint,
      HiltWrapper_KinoHubStreamsEntryPoint,
      HiltWrapper_ClearCwCacheEntryPoint,
      HiltWrapper_ProfileManagerEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Activity-level component under ActivityRetainedC. Its entry points give the activity's
   * component manager the MainActivity injector, the default view-model factories, the activity
   * view-model creator, and the builders for FragmentC and ViewC. The two builder modules
   * installed here make fragments and plain views children of the activity.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Adds nothing to ActivityComponentBuilder, so the component is built only from what that
    // interface requires, namely the activity instance.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Retained across configuration changes of an activity. Installing ActivityCBuilderModule and
   * ViewModelCBuilderModule makes activity and view-model components children of this one, so they
   * share its bindings, including the SavedStateHandle support from
   * HiltWrapper_SavedStateHandleModule. Each KeyModule registers one view-model class with
   * the Hilt view-model factory. This list must match the BindsModule list in ViewModelC entry for
   * entry. Otherwise a view model is either unknown to the factory or has no binding to build it.
   */
  @Subcomponent(
      modules = {
          ViewModelCBuilderModule.class,
          ActivityCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          AddonManagerViewModel_HiltModules.KeyModule.class,
          AdvancedSettingsViewModel_HiltModules.KeyModule.class,
          AmbientModeSettingsViewModel_HiltModules.KeyModule.class,
          AmbientModeViewModel_HiltModules.KeyModule.class,
          AnimeSkipSettingsViewModel_HiltModules.KeyModule.class,
          CastDetailViewModel_HiltModules.KeyModule.class,
          CatalogOrderViewModel_HiltModules.KeyModule.class,
          DebridSettingsViewModel_HiltModules.KeyModule.class,
          DebugSettingsViewModel_HiltModules.KeyModule.class,
          ExperienceModeSelectionViewModel_HiltModules.KeyModule.class,
          ExperienceModeSettingsViewModel_HiltModules.KeyModule.class,
          FolderDetailViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          LayoutSettingsViewModel_HiltModules.KeyModule.class,
          MetaDetailsViewModel_HiltModules.KeyModule.class,
          MDBListSettingsViewModel_HiltModules.KeyModule.class,
          MdbListTrackerViewModel_HiltModules.KeyModule.class,
          CollectionEditorViewModel_HiltModules.KeyModule.class,
          CollectionManagementViewModel_HiltModules.KeyModule.class,
          MediaServersViewModel_HiltModules.KeyModule.class,
          LibraryServersViewModel_HiltModules.KeyModule.class,
          ServerConnectionViewModel_HiltModules.KeyModule.class,
          ServerCatalogViewModel_HiltModules.KeyModule.class,
          PlaybackAvailabilityViewModel_HiltModules.KeyModule.class,
          PlayerViewModel_HiltModules.KeyModule.class,
          PlaybackSettingsViewModel_HiltModules.KeyModule.class,
          PluginViewModel_HiltModules.KeyModule.class,
          PartyViewModel_HiltModules.KeyModule.class,
          PosterOptionsViewModel_HiltModules.KeyModule.class,
          ProfileSelectionViewModel_HiltModules.KeyModule.class,
          ProfileSettingsViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          StreamScreenViewModel_HiltModules.KeyModule.class,
          SimklSettingsViewModel_HiltModules.KeyModule.class,
          SupportersContributorsViewModel_HiltModules.KeyModule.class,
          AccountViewModel_HiltModules.KeyModule.class,
          ThemeSettingsViewModel_HiltModules.KeyModule.class,
          TmdbSettingsViewModel_HiltModules.KeyModule.class,
          TmdbEntityBrowseViewModel_HiltModules.KeyModule.class,
          TraktViewModel_HiltModules.KeyModule.class,
          TrackingSettingsViewModel_HiltModules.KeyModule.class,
          SubtitleFontsViewModel_HiltModules.KeyModule.class,
          UpdateViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder with no additions to ActivityRetainedComponentBuilder. The lifecycle entry point on
    // this class lets the retained-component manager reach the retained lifecycle bound by the
    // lifecycle module.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Fragment-level component under ActivityC. FragmentEntryPoint supplies the default view-model
   * factories for fragments. The ViewWithFragment builder entry point lets views inside the
   * fragment obtain their component from here.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Builds a fragment component from what FragmentComponentBuilder requires, namely the fragment
     * instance.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * HiltViewModelFactory builds one of these for each view model it creates and reads the
   * view-model bindings through ViewModelFactoriesEntryPoint. The view-model module registered
   * first provides the factory-side bindings. Each BindsModule then adds one view-model class, so
   * a view model can receive its constructor dependencies from here and from the retained and
   * application scopes above.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          AddonManagerViewModel_HiltModules.BindsModule.class,
          AdvancedSettingsViewModel_HiltModules.BindsModule.class,
          AmbientModeSettingsViewModel_HiltModules.BindsModule.class,
          AmbientModeViewModel_HiltModules.BindsModule.class,
          AnimeSkipSettingsViewModel_HiltModules.BindsModule.class,
          CastDetailViewModel_HiltModules.BindsModule.class,
          CatalogOrderViewModel_HiltModules.BindsModule.class,
          DebridSettingsViewModel_HiltModules.BindsModule.class,
          DebugSettingsViewModel_HiltModules.BindsModule.class,
          ExperienceModeSelectionViewModel_HiltModules.BindsModule.class,
          ExperienceModeSettingsViewModel_HiltModules.BindsModule.class,
          FolderDetailViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          LayoutSettingsViewModel_HiltModules.BindsModule.class,
          MetaDetailsViewModel_HiltModules.BindsModule.class,
          MDBListSettingsViewModel_HiltModules.BindsModule.class,
          MdbListTrackerViewModel_HiltModules.BindsModule.class,
          CollectionEditorViewModel_HiltModules.BindsModule.class,
          CollectionManagementViewModel_HiltModules.BindsModule.class,
          MediaServersViewModel_HiltModules.BindsModule.class,
          LibraryServersViewModel_HiltModules.BindsModule.class,
          ServerConnectionViewModel_HiltModules.BindsModule.class,
          ServerCatalogViewModel_HiltModules.BindsModule.class,
          PlaybackAvailabilityViewModel_HiltModules.BindsModule.class,
          PlayerViewModel_HiltModules.BindsModule.class,
          PlaybackSettingsViewModel_HiltModules.BindsModule.class,
          PluginViewModel_HiltModules.BindsModule.class,
          PartyViewModel_HiltModules.BindsModule.class,
          PosterOptionsViewModel_HiltModules.BindsModule.class,
          ProfileSelectionViewModel_HiltModules.BindsModule.class,
          ProfileSettingsViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          StreamScreenViewModel_HiltModules.BindsModule.class,
          SimklSettingsViewModel_HiltModules.BindsModule.class,
          SupportersContributorsViewModel_HiltModules.BindsModule.class,
          AccountViewModel_HiltModules.BindsModule.class,
          ThemeSettingsViewModel_HiltModules.BindsModule.class,
          TmdbSettingsViewModel_HiltModules.BindsModule.class,
          TmdbEntityBrowseViewModel_HiltModules.BindsModule.class,
          TraktViewModel_HiltModules.BindsModule.class,
          TrackingSettingsViewModel_HiltModules.BindsModule.class,
          SubtitleFontsViewModel_HiltModules.BindsModule.class,
          UpdateViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Builder with no additions to ViewModelComponentBuilder; the factory passes in the
    // saved-state handle and lifecycle required by that interface before calling build.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * No modules are installed, so a view component offers only bindings inherited from ActivityC
   * and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Built from the view instance that ViewComponentBuilder requires.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * No modules of its own; it exposes bindings inherited from FragmentC, ActivityC and the scopes
   * above them.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * With no modules of its own, a service component exposes only bindings inherited from
   * SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Built from the service instance that ServiceComponentBuilder requires.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
