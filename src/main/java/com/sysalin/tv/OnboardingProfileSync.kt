package com.sysalin.tv

import android.util.Log
import androidx.compose.runtime.MutableState
import com.sysalin.tv.core.sync.ProfileSyncService
import com.sysalin.tv.data.local.AppOnboardingDataStore
import com.sysalin.tv.domain.model.AuthState
import kotlinx.coroutines.delay

/**
 * Finishes onboarding. For a full account, first pulls the profile from remote,
 * trying up to 3 times with a 1 s pause between attempts; a failed sync is only
 * logged and onboarding is marked complete anyway.
 */
class OnboardingProfileSync(
    private val activity: MainActivity,
    private val onboardingProfileSyncInProgress: MutableState<Boolean>,
    private val onboardingCompletedThisSession: MutableState<Boolean>,
) {
    suspend fun execute() {
        // Any auth state other than FullAccount skips the pull and goes straight to marking
        // completion.
        val isAuthenticated = activity.authManager.authState.value is AuthState.FullAccount
        if (isAuthenticated) {
            // Re-entrancy guard
            if (onboardingProfileSyncInProgress.value) return
            onboardingProfileSyncInProgress.value = true
            // Pull the profile from remote up to 3x
            var syncSuccessful = false
            // Attempts 0, 1 and 2 give at most 3 pulls and 2 pauses, about 2 s of waiting.
            for (attempt in 0..2) {
                val result = activity.profileSyncService.pullFromRemote()
                if (result.isSuccess) {
                    syncSuccessful = true
                    break
                }
                // No pause after the last attempt.
                if (attempt < 2) {
                    delay(1000)  // Pause before retry
                }
            }
            if (!syncSuccessful) {
                Log.w("MainActivity", "Onboarding profile sync failed after retries; continuing")
            }
        }
        // Always mark onboarding complete, regardless of auth status or sync result.
        // Sync failure is non-fatal.
        activity.appOnboardingDataStore.setHasSeenAuthQrOnFirstLaunch(true)
        onboardingCompletedThisSession.value = true
        // Also runs for non-full accounts, where the flag was never set.
        onboardingProfileSyncInProgress.value = false
    }
}
