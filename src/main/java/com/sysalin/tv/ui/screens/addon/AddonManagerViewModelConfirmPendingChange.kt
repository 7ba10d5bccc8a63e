/*
 * Applies a confirmed pending addon change, but first checks whether any newly added addon URLs
 * still need tracking consent. Without consent, it records the consent names on the pending change
 * and stops. Otherwise it saves the addon order, catalog preferences, collections, disabled home
 * keys and follow-order setting, and pushes the affected syncs. It then confirms the change with
 * the server, clears the pending change and shuts the server down after a pause.
 * isCurrentPendingChange is checked again after suspension, so a change replaced meanwhile is
 * dropped.
 */
package com.sysalin.tv.ui.screens.addon

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun AddonManagerViewModel.confirmPendingChangeSteps(
    trackingConsentGiven: Boolean,
    pending: PendingChangeInfo
) {
    if (!trackingConsentGiven && pending.addedUrls.isNotEmpty()) {
        val consentUrlSet = pending.trackingConsentUrls
            .map { normalizeUrlForComparison(it) }
            .toSet()
        // URLs are compared after normalizing both sides. For example, added [a, b] with consent
        // URLs [a] leaves [b] needing consent.
        val addonUrlsRequiringConsent = pending.addedUrls.filterNot { url ->
            normalizeUrlForComparison(url) in consentUrlSet
        }
        val consentNames = if (addonUrlsRequiringConsent.isEmpty()) {
            emptyList()
        } else {
            resolveTrackingConsentNames(pending.changeId, addonUrlsRequiringConsent)
        }
        // The name lookup suspends, so this check drops the change if a newer one replaced it
        // meanwhile.
        if (!isCurrentPendingChange(pending.changeId)) return
        // If names were found, nothing is saved and the UI shows the consent prompt. An empty list
        // falls through to apply the change.
        if (consentNames.isNotEmpty()) {
            _uiState.update { state ->
                state.copy(
                    pendingChange = state.pendingChange?.copy(
                        isApplying = false,
                        trackingConsentNames = consentNames,
                        isTrackingConsentResolved = true
                    )
                )
            }
            return
        }
    }
    if (!isCurrentPendingChange(pending.changeId)) return
    addonRepository.setAddonOrder(pending.proposedUrls)
    applyCatalogPreferencesFromPending(pending = pending, addonUrls = pending.proposedUrls)
    val pendingCollectionsJson = pending.proposedCollectionsJson
    if (pending.collectionsChanged && pendingCollectionsJson != null) {
        try {
            val collections = parseCollectionsFromJson(pendingCollectionsJson)
            collectionsDataStore.setCollections(collections)
            collectionSyncService.triggerPush()
        } catch (_: Exception) {
            // Ignore malformed payloads; addon-order import still succeeded.
        }
    }

    // Collection keys are replaced as a whole and other keys are kept. For example, [x,
    // collection_1] with proposed [collection_2] becomes [x, collection_2].
    if (
        pending.proposedDisabledCollectionKeys.isNotEmpty() ||
        disabledHomeCatalogKeys.any { it.startsWith("collection_") }
    ) {
        val nonCollectionKeys = disabledHomeCatalogKeys.filterNot { it.startsWith("collection_") }
        val newDisabledKeys = nonCollectionKeys + pending.proposedDisabledCollectionKeys
        layoutPreferenceDataStore.setDisabledHomeCatalogKeys(newDisabledKeys)
        homeCatalogSettingsSyncService.triggerPush()
    }
    pending.proposedFollowAddonsOrder?.let { order ->
        layoutPreferenceDataStore.setFollowAddonsOrder(order)
    }
    server?.confirmChange(pending.changeId)
    _uiState.update { it.copy(pendingChange = null) }
    // The server stays up 2500 ms after confirmChange before it is stopped.
    delay(2500L)
    stopServerInternal()
    _uiState.update {
        it.copy(
            isServerRunning = false,
            serverUrl = null,
            qrCodeBitmap = null
        )
    }
}
