/*
 * Builds AccountLocalDataResetService objects from six providers. The flow is create storing the
 * providers, then get pulling one value from each, then newInstance passing those values to the
 * service constructor. No provider is called until get runs, and each get call asks every provider
 * again and builds a new service. Whether the dependencies inside it are shared depends on how
 * those providers are bound.
 */
package com.sysalin.tv.core.auth;

import android.content.Context;

import com.sysalin.tv.core.profile.ProfileScopedCredentialStore;
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager;
import com.sysalin.tv.data.local.ProfileDataStore;
import com.sysalin.tv.data.local.ProfileDataStoreFactory;
import com.sysalin.tv.data.local.ProfileLockStateDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.util.Set;

public final class AccountLocalDataResetService_Factory implements Factory<AccountLocalDataResetService> {
  private final Provider<Context> contextProvider;

  private final Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider;

  private final Provider<ProfileDataStore> profileDataStoreProvider;

  private final Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider;

  /**
   * Supplies the whole set of profile-scoped credential stores as one value, and get passes it on
   * without checking it, so an empty set reaches the service unchanged. Its element type is the
   * type that MdbListModule_CredentialStoreFactory and MediaServerModule_CredentialStoreFactory
   * return.
   */
  private final Provider<Set<ProfileScopedCredentialStore>> credentialStoresProvider;

  private final Provider<AndroidTvChannelManager> androidTvChannelManagerProvider;

  /**
   * Private, so create is the only way to get a factory. It only keeps the references and calls no
   * provider, which lets the factory exist before any dependency can be built.
   */
  private AccountLocalDataResetService_Factory(Provider<Context> contextProvider,
      Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider,
      Provider<ProfileDataStore> profileDataStoreProvider,
      Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider,
      Provider<Set<ProfileScopedCredentialStore>> credentialStoresProvider,
      Provider<AndroidTvChannelManager> androidTvChannelManagerProvider) {
    this.contextProvider = contextProvider;
    this.profileDataStoreFactoryProvider = profileDataStoreFactoryProvider;
    this.profileDataStoreProvider = profileDataStoreProvider;
    this.profileLockStateDataStoreProvider = profileLockStateDataStoreProvider;
    this.credentialStoresProvider = credentialStoresProvider;
    this.androidTvChannelManagerProvider = androidTvChannelManagerProvider;
  }

  @Override
  public AccountLocalDataResetService get() {
    // Providers are called in constructor-parameter order. If one throws, no service is built and
    // the exception reaches the caller of get.
    return newInstance(contextProvider.get(), profileDataStoreFactoryProvider.get(), profileDataStoreProvider.get(), profileLockStateDataStoreProvider.get(), credentialStoresProvider.get(), androidTvChannelManagerProvider.get());
  }

  public static AccountLocalDataResetService_Factory create(
      Provider<Context> contextProvider,
      Provider<ProfileDataStoreFactory> profileDataStoreFactoryProvider,
      Provider<ProfileDataStore> profileDataStoreProvider,
      Provider<ProfileLockStateDataStore> profileLockStateDataStoreProvider,
      Provider<Set<ProfileScopedCredentialStore>> credentialStoresProvider,
      Provider<AndroidTvChannelManager> androidTvChannelManagerProvider) {
    return new AccountLocalDataResetService_Factory(contextProvider, profileDataStoreFactoryProvider, profileDataStoreProvider, profileLockStateDataStoreProvider, credentialStoresProvider, androidTvChannelManagerProvider);
  }

  /**
   * Lets callers that already hold every dependency build the service without providers. It adds
   * no null checks of its own, so whatever is passed goes straight to the constructor.
   */
  public static AccountLocalDataResetService newInstance(Context context,
      ProfileDataStoreFactory profileDataStoreFactory, ProfileDataStore profileDataStore,
      ProfileLockStateDataStore profileLockStateDataStore,
      Set<ProfileScopedCredentialStore> credentialStores,
      AndroidTvChannelManager androidTvChannelManager) {
    return new AccountLocalDataResetService(context, profileDataStoreFactory, profileDataStore, profileLockStateDataStore, credentialStores, androidTvChannelManager);
  }
}
