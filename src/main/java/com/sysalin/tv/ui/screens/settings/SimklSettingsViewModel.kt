package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Context
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import com.sysalin.tv.data.simkl.SimklAuthRepository
import com.sysalin.tv.data.simkl.SimklSignInResult
import com.sysalin.tv.data.simkl.SimklSyncRepository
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
 * The Simkl account of the Tracking section: PIN sign-in (the PIN shown until the user enters it
 * on Simkl's page), then a first sync of the library and playback, and sign-out.
 */
@HiltViewModel
class SimklSettingsViewModel @Inject constructor(
    private val simklAuthRepository: SimklAuthRepository,
    private val simklSyncRepository: SimklSyncRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val signIn = MutableStateFlow(TrackingAccountState())
    private var signInJob: Job? = null

    val account: StateFlow<TrackingAccountState> = combine(simklAuthRepository.state, signIn) { auth, pending ->
        pending.copy(signedIn = auth.isAuthenticated, username = auth.session?.username)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TrackingAccountState())

    /** Asks Simkl for a PIN, shows it, and polls until the user has entered it. */
    fun startSignIn() {
        signInJob?.cancel()
        signInJob = viewModelScope.launchTrackingSignIn(context, signIn, { showCode ->
            val code = simklAuthRepository.startSignIn()
            showCode(TrackingSignInCode(code.userCode, code.verificationUrl))
            awaitTrackingSignIn(code.intervalSeconds, code.expiresInSeconds) {
                if (simklAuthRepository.pollSignIn(code) is SimklSignInResult.SignedIn) TrackingSignInPoll.SIGNED_IN else TrackingSignInPoll.PENDING
            }
        }) { simklSyncRepository.refresh(TrackingRefreshIntent.MANUAL) }
    }

    fun cancelSignIn() {
        signInJob?.cancel()
        signIn.value = TrackingAccountState()
    }

    fun signOut() = simklAuthRepository.signOut()
}
