/*
 * Wraps an MdbListAuthStore as a ProfileScopedCredentialStore through
 * MdbListModule.INSTANCE.credentialStore. This exposes the MDBList auth data under the
 * credential-store type that AccountLocalDataResetService_Factory collects in a set.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.core.profile.ProfileScopedCredentialStore;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MdbListModule_CredentialStoreFactory implements Factory<ProfileScopedCredentialStore> {
  private final Provider<MdbListAuthStore> storeProvider;

  private MdbListModule_CredentialStoreFactory(Provider<MdbListAuthStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public ProfileScopedCredentialStore get() {
    return credentialStore(storeProvider.get());
  }

  public static MdbListModule_CredentialStoreFactory create(Provider<MdbListAuthStore> storeProvider) {
    return new MdbListModule_CredentialStoreFactory(storeProvider);
  }

  /**
   * The auth store goes to the module method, and a null result causes a throw instead of being
   * returned.
   */
  public static ProfileScopedCredentialStore credentialStore(MdbListAuthStore store) {
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.credentialStore(store));
  }
}
