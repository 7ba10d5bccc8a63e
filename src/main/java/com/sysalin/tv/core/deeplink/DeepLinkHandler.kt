package com.sysalin.tv.core.deeplink

import android.content.Context
import com.sysalin.tv.R
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.repository.TrackingAddonConsentController
import com.sysalin.tv.data.repository.isTrackingAddon
import com.sysalin.tv.domain.repository.AddonRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject

/** Carries out the actions of app links (see [DeepLinkParser]) that need more than navigation. */
class DeepLinkHandler @Inject constructor(
    private val addonRepository: AddonRepository,
    private val trackingAddonConsentController: TrackingAddonConsentController,
    @ApplicationContext private val context: Context,
) {
    /**
     * Installs the addon whose manifest is at [manifestUrl]. An addon that tracks playback (it
     * declares a player or library resource) is not installed here: the consent prompt is raised
     * and the result is [DeepLinkInstallResult.ConsentRequired].
     */
    suspend fun installAddon(manifestUrl: String): DeepLinkInstallResult {
        val addon = when (val fetched = addonRepository.fetchAddon(manifestUrl)) {
            is NetworkResult.Success -> fetched.data
            is NetworkResult.Error -> return DeepLinkInstallResult.Failed(fetched.message)
            NetworkResult.Loading -> return DeepLinkInstallResult.Failed(context.getString(R.string.network_error_unknown))
        }
        if (addon.isTrackingAddon()) {
            trackingAddonConsentController.request(manifestUrl, addon)
            return DeepLinkInstallResult.ConsentRequired(
                context.getString(R.string.addon_tracking_consent_body, addon.displayName),
            )
        }
        return try {
            addonRepository.addAddon(manifestUrl)
            DeepLinkInstallResult.Installed(context.getString(R.string.addon_install_success, addon.displayName))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DeepLinkInstallResult.Failed(e.message ?: context.getString(R.string.network_error_unknown))
        }
    }
}
