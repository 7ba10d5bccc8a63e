/*
 * When auto-selection applies, requests an immediate startup sync for full accounts and loads and
 * preloads the active profile's background.
 */
package com.sysalin.tv

import com.sysalin.tv.core.sync.StartupSyncService
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.UserProfile

fun MainActivity.applyProfileSelection(
    shouldAutoSelectProfile: Boolean,
    activeProfile: UserProfile?
) {
    if (!shouldAutoSelectProfile) return

    if (authManager.authState.value is AuthState.FullAccount) {
        startupSyncService.requestSyncNow()
    }
    // Skipped when there is no active profile or it has no background id.
    activeProfile?.profileBackgroundId?.let(profileBackgroundRepository::loadSelectedAndPreload)
}
