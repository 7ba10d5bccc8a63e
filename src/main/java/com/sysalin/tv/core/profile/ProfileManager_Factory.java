/*
 * Builds ProfileManager objects for Dagger from four held providers. create() stores them, get()
 * pulls one value from each and hands them to newInstance(), and newInstance() calls the
 * constructor. Every get() runs the constructor again, so each call returns a distinct
 * ProfileManager, and any sharing has to come from how the caller keeps the result.
 */
package com.sysalin.tv.core.profile;

import android.content.Context;

import com.sysalin.tv.data.local.ProfileDataStore;
import com.sysalin.tv.data.local.ProfileDataStoreFactory;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.util.Set;

public final class ProfileManager_Factory implements Factory<ProfileManager> {
  private final Provider<ProfileDataStore> profileDataStoreProvider;

  private final Provider<ProfileDataStoreFactory> factoryProvider;

  private final Provider<Set<ProfileScopedCredentialStore>> credentialStoresProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only through create(). It takes the providers in the same order in
   * which newInstance() takes their values.
   */
  private ProfileManager_Factory(Provider<ProfileDataStore> profileDataStoreProvider,
      Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<Set<ProfileScopedCredentialStore>> credentialStoresProvider,
      Provider<Context> contextProvider) {
    this.profileDataStoreProvider = profileDataStoreProvider;
    this.factoryProvider = factoryProvider;
    this.credentialStoresProvider = credentialStoresProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileManager get() {
    // Java evaluates arguments left to right, so the data store provider runs first and the
    // context provider last. A provider that throws stops the build before the constructor runs.
    return newInstance(profileDataStoreProvider.get(), factoryProvider.get(), credentialStoresProvider.get(), contextProvider.get());
  }

  public static ProfileManager_Factory create(Provider<ProfileDataStore> profileDataStoreProvider,
      Provider<ProfileDataStoreFactory> factoryProvider,
      Provider<Set<ProfileScopedCredentialStore>> credentialStoresProvider,
      Provider<Context> contextProvider) {
    return new ProfileManager_Factory(profileDataStoreProvider, factoryProvider, credentialStoresProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds all four objects build a ProfileManager without going through
   * providers.
   */
  public static ProfileManager newInstance(ProfileDataStore profileDataStore,
      ProfileDataStoreFactory factory, Set<ProfileScopedCredentialStore> credentialStores,
      Context context) {
    return new ProfileManager(profileDataStore, factory, credentialStores, context);
  }
}
