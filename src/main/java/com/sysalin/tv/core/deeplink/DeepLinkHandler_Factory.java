/*
 * Builds DeepLinkHandler objects from an addon repository, a tracking-addon consent controller and
 * an Android Context. create keeps the three providers, and get resolves all three on every call
 * and passes them to newInstance, which calls the handler constructor.
 */
package com.sysalin.tv.core.deeplink;

import android.content.Context;

import com.sysalin.tv.data.repository.TrackingAddonConsentController;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeepLinkHandler_Factory implements Factory<DeepLinkHandler> {
  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider;

  /**
   * Context is last in both the constructor and newInstance, after the two repository-side
   * dependencies.
   */
  private final Provider<Context> contextProvider;

  private DeepLinkHandler_Factory(Provider<AddonRepository> addonRepositoryProvider,
      Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider,
      Provider<Context> contextProvider) {
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.trackingAddonConsentControllerProvider = trackingAddonConsentControllerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeepLinkHandler get() {
    // Each call fetches fresh values from all three providers and returns a new handler.
    return newInstance(addonRepositoryProvider.get(), trackingAddonConsentControllerProvider.get(), contextProvider.get());
  }

  public static DeepLinkHandler_Factory create(
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<TrackingAddonConsentController> trackingAddonConsentControllerProvider,
      Provider<Context> contextProvider) {
    return new DeepLinkHandler_Factory(addonRepositoryProvider, trackingAddonConsentControllerProvider, contextProvider);
  }

  /**
   * Builds a handler from ready objects, with no null checks added here.
   */
  public static DeepLinkHandler newInstance(AddonRepository addonRepository,
      TrackingAddonConsentController trackingAddonConsentController, Context context) {
    return new DeepLinkHandler(addonRepository, trackingAddonConsentController, context);
  }
}
