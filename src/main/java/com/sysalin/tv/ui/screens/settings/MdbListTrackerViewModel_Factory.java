/*
 * Creates MdbListTrackerViewModel objects from six dependencies: the MDBList auth repository and
 * auth store, the sync repository, the library service, the profile manager and an Android
 * Context. create wraps the six providers in a factory. get reads each provider once per call and
 * forwards the values through newInstance to the constructor, keeping the same order throughout.
 */
package com.sysalin.tv.ui.screens.settings;

import android.content.Context;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.data.mdblist.MdbListAuthRepository;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListLibraryService;
import com.sysalin.tv.data.mdblist.MdbListSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListTrackerViewModel_Factory implements Factory<MdbListTrackerViewModel> {
  private final Provider<MdbListAuthRepository> authProvider;

  private final Provider<MdbListAuthStore> authStoreProvider;

  private final Provider<MdbListSyncRepository> syncProvider;

  private final Provider<MdbListLibraryService> libraryProvider;

  private final Provider<ProfileManager> profilesProvider;

  private final Provider<Context> contextProvider;

  /**
   * Keeps the six providers unchanged. The constructor is private, so create is the only way to
   * obtain a factory.
   */
  private MdbListTrackerViewModel_Factory(Provider<MdbListAuthRepository> authProvider,
      Provider<MdbListAuthStore> authStoreProvider, Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListLibraryService> libraryProvider, Provider<ProfileManager> profilesProvider,
      Provider<Context> contextProvider) {
    this.authProvider = authProvider;
    this.authStoreProvider = authStoreProvider;
    this.syncProvider = syncProvider;
    this.libraryProvider = libraryProvider;
    this.profilesProvider = profilesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MdbListTrackerViewModel get() {
    // Providers are read left to right on each call. A failure in any of them leaves no view
    // model, and the exception reaches the caller.
    return newInstance(authProvider.get(), authStoreProvider.get(), syncProvider.get(), libraryProvider.get(), profilesProvider.get(), contextProvider.get());
  }

  public static MdbListTrackerViewModel_Factory create(
      Provider<MdbListAuthRepository> authProvider,
      Provider<MdbListAuthStore> authStoreProvider,
      Provider<MdbListSyncRepository> syncProvider,
      Provider<MdbListLibraryService> libraryProvider,
      Provider<ProfileManager> profilesProvider, Provider<Context> contextProvider) {
    return new MdbListTrackerViewModel_Factory(authProvider, authStoreProvider, syncProvider, libraryProvider, profilesProvider, contextProvider);
  }

  /**
   * Usable without providers when all six dependencies are at hand. Context comes last here,
   * unlike the layout and subtitle font factories where it comes first, so callers must not assume
   * a shared order.
   */
  public static MdbListTrackerViewModel newInstance(MdbListAuthRepository auth,
      MdbListAuthStore authStore, MdbListSyncRepository sync, MdbListLibraryService library,
      ProfileManager profiles, Context context) {
    return new MdbListTrackerViewModel(auth, authStore, sync, library, profiles, context);
  }
}
