/*
 * Builds TrackingAddonConsentController objects for Dagger from one AddonRepository provider,
 * which is resolved each time get runs and passed to newInstance.
 */
package com.sysalin.tv.data.repository;

import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TrackingAddonConsentController_Factory implements Factory<TrackingAddonConsentController> {
  private final Provider<AddonRepository> addonRepositoryProvider;

  private TrackingAddonConsentController_Factory(
      Provider<AddonRepository> addonRepositoryProvider) {
    this.addonRepositoryProvider = addonRepositoryProvider;
  }

  @Override
  public TrackingAddonConsentController get() {
    return newInstance(addonRepositoryProvider.get());
  }

  public static TrackingAddonConsentController_Factory create(
      Provider<AddonRepository> addonRepositoryProvider) {
    return new TrackingAddonConsentController_Factory(addonRepositoryProvider);
  }

  /**
   * Builds the controller from a ready AddonRepository, with no provider involved.
   */
  public static TrackingAddonConsentController newInstance(AddonRepository addonRepository) {
    return new TrackingAddonConsentController(addonRepository);
  }
}
