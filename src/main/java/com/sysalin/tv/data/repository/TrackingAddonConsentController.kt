/*
 * Holds one pending tracking-addon install awaiting user consent, published through pending while
 * the caller awaits the Deferred from request. dismiss answers false; install adds the addon
 * through the repository and then answers true, clearing both states.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.repository.AddonRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class TrackingAddonConsentController @Inject constructor(
    private val addonRepository: AddonRepository,
) {
    private val _pending = MutableStateFlow<PendingTrackingAddonInstall?>(null)
    val pending: StateFlow<PendingTrackingAddonInstall?> = _pending.asStateFlow()

    /**
     * Null when nothing is pending; completing an already answered deferred has no effect.
     */
    private var decision: CompletableDeferred<Boolean>? = null

    fun request(installUrl: String, addon: Addon): Deferred<Boolean> {
        // A newer request supersedes any earlier one, which counts as declined.
        decision?.complete(false)
        val next = CompletableDeferred<Boolean>()
        decision = next
        _pending.value = PendingTrackingAddonInstall(installUrl, addon)
        return next
    }

    fun dismiss() {
        _pending.value = null
        decision?.complete(false)
        decision = null
    }

    suspend fun install(): Addon? {
        val current = _pending.value ?: return null
        _pending.value = null
        // Taken and cleared before suspending, so a dismiss or request during addAddon cannot
        // answer this one false.
        val currentDecision = decision
        decision = null
        addonRepository.addAddon(current.installUrl)
        // Answered true only after addAddon returns.
        currentDecision?.complete(true)
        return current.addon
    }
}
