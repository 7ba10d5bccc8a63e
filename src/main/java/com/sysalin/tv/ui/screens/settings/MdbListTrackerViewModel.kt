/*
 * Drives MDBList device-code sign-in for the settings screen. The private signIn flow holds the
 * pending part of the account state. launchTrackingSignIn receives that flow, a block that fetches
 * a code, shows it and polls, and a follow-up block that refreshes sync and the library. account
 * merges the flow with the auth store, which supplies the signed-in flag and the username. One job
 * reference lets cancel and restart stop the running attempt.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Context
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import com.sysalin.tv.data.mdblist.MdbListAuthRepository
import com.sysalin.tv.data.mdblist.MdbListAuthStore
import com.sysalin.tv.data.mdblist.MdbListLibraryService
import com.sysalin.tv.data.mdblist.MdbListSignInResult
import com.sysalin.tv.data.mdblist.MdbListSyncRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * MDBList as a tracker: device-code sign-in of the active profile (the code shown until the user
 * approves it on MDBList's page), then a first sync and the account's lists, and sign-out.
 */
@HiltViewModel
class MdbListTrackerViewModel @Inject constructor(
    private val authRepository: MdbListAuthRepository,
    private val authStore: MdbListAuthStore,
    private val syncRepository: MdbListSyncRepository,
    private val libraryService: MdbListLibraryService,
    private val profileManager: ProfileManager,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * The signedIn and username fields written here are never shown, because account overwrites
     * both from the auth store.
     */
    private val signIn = MutableStateFlow(TrackingAccountState())
    private var signInJob: Job? = null

    /**
     * Eager sharing keeps account current from construction, whether or not a screen is collecting
     * it.
     */
    val account: StateFlow<TrackingAccountState> = combine(authStore.state, signIn) { auth, pending ->
        pending.copy(signedIn = auth.isAuthenticated, username = auth.session?.username)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TrackingAccountState())

    /** Asks MDBList for a code, shows it, and polls until the user has approved it. */
    fun startSignIn() {
        // Cancelled first, so a repeated start never leaves an earlier polling attempt running
        // beside the new one.
        signInJob?.cancel()
        signInJob = viewModelScope.launchTrackingSignIn(context, signIn, { showCode ->
            val code = authRepository.startSignIn()
            showCode(TrackingSignInCode(code.userCode, code.verificationUrl))
            awaitTrackingSignIn(code.intervalSeconds, code.expiresInSeconds) {
                // This when has no else branch, so a new MdbListSignInResult case fails to compile
                // until it is mapped. The SignedIn payload is dropped, because the username comes
                // from the auth store.
                when (authRepository.pollSignIn(code)) {
                    MdbListSignInResult.Pending -> TrackingSignInPoll.PENDING
                    MdbListSignInResult.SlowDown -> TrackingSignInPoll.SLOW_DOWN
                    MdbListSignInResult.Expired -> TrackingSignInPoll.EXPIRED
                    MdbListSignInResult.Denied -> TrackingSignInPoll.DENIED
                    is MdbListSignInResult.SignedIn -> TrackingSignInPoll.SIGNED_IN
                }
            }
        }) {
            // Sync is refreshed before the library lists, one after the other in the same
            // coroutine.
            syncRepository.refresh(TrackingRefreshIntent.MANUAL)
            libraryService.refresh()
        }
    }

    fun cancelSignIn() {
        signInJob?.cancel()
        // Resetting to defaults clears the shown code and any pending status, while signedIn and
        // username still come from the auth store.
        signIn.value = TrackingAccountState()
    }

    fun signOut() = authRepository.signOut()
}
