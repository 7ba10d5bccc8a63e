package com.sysalin.tv.ui.screens.addon

import android.graphics.Bitmap
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.ExperienceMode

data class AddonManagerUiState(
    val installedAddons: List<Addon> = emptyList(),
    val installUrl: String = "",
    val isInstalling: Boolean = false,
    val error: String? = null,
    val isQrModeActive: Boolean = false,
    val isServerRunning: Boolean = false,
    val serverUrl: String? = null,
    val qrCodeBitmap: Bitmap? = null,
    val pendingChange: PendingChangeUi? = null,
)

/** A change proposed from the phone page, as the confirm dialog shows it. */
data class PendingChangeUi(
    val info: PendingChangeInfo,
    val isApplying: Boolean = false,
    /** Names of added tracking addons still waiting for consent. */
    val trackingConsentNames: List<String> = emptyList(),
    val isTrackingConsentResolved: Boolean = false,
)

/** A change posted by the phone page: the proposed addon order and collection settings. */
data class PendingChangeInfo(
    val changeId: String,
    val addedUrls: List<String>,
    val removedUrls: List<String>,
    /** Added urls the phone user already gave tracking consent for. */
    val trackingConsentUrls: List<String>,
    val proposedUrls: List<String>,
    val collectionsChanged: Boolean,
    val proposedCollectionsJson: String?,
    val proposedDisabledCollectionKeys: List<String>,
    val proposedFollowAddonsOrder: Boolean?,
)

sealed interface AddonExperienceModeState {
    data object Loading : AddonExperienceModeState
    data class Loaded(val mode: ExperienceMode) : AddonExperienceModeState
}
