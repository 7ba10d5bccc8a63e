/*
 * Refreshes the per-profile lock flags, keyed by Int, from profile sync for full accounts only,
 * and clears them otherwise.
 */
package com.sysalin.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sysalin.tv.domain.model.AuthState

suspend fun MainActivity.syncProfilePinStates(
    authState: State<AuthState>,
    profilePinStates: MutableState<Map<Int, Boolean>>
) {
    if (authState.value !is AuthState.FullAccount) {
        profilePinStates.value = emptyMap()
        return
    }
    // A failed pull leaves an empty map.
    profilePinStates.value = profileSyncService.pullProfileLockStates().getOrElse { emptyMap() }
}
