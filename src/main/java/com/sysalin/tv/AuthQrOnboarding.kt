/*
 * Marks the first-launch auth QR as seen once a full account is signed in, and flags onboarding as
 * completed this session.
 */
package com.sysalin.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sysalin.tv.domain.model.AuthState

suspend fun MainActivity.markAuthQrSeenOnFirstLaunch(
    hasSeenAuthQrOnFirstLaunch: State<Boolean?>,
    authState: State<AuthState>,
    onboardingCompletedThisSession: MutableState<Boolean>
) {
    // Comparing with false skips both true and null, so a null flag writes nothing.
    if (hasSeenAuthQrOnFirstLaunch.value == false && authState.value is AuthState.FullAccount) {
        appOnboardingDataStore.setHasSeenAuthQrOnFirstLaunch(true)
        onboardingCompletedThisSession.value = true
    }
}
