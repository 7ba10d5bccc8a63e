package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Context
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.repository.TraktAuthService
import com.sysalin.tv.data.repository.TraktDevicePollResult
import com.sysalin.tv.data.repository.TraktProgressService
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The Trakt account of the Tracking section: device-code sign-in (the code shown until the user
 * approves it on Trakt's page), then a first fetch of the progress, and sign-out.
 */
@HiltViewModel
class TraktViewModel @Inject constructor(
    private val traktAuthService: TraktAuthService,
    private val traktAuthDataStore: TraktAuthDataStore,
    private val traktProgressService: TraktProgressService,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /** The code that waits and the last failure; the sign-in itself comes from the stored tokens. */
    private val signIn = MutableStateFlow(TrackingAccountState())
    private var signInJob: Job? = null

    val account: StateFlow<TrackingAccountState> = combine(traktAuthDataStore.tokens, signIn) { tokens, pending ->
        pending.copy(signedIn = tokens != null, username = tokens?.username)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TrackingAccountState())

    /** Asks Trakt for a code, shows it, and polls until the user has entered it. */
    fun startSignIn() {
        signInJob?.cancel()
        signInJob = viewModelScope.launchTrackingSignIn(context, signIn, { showCode ->
            val code = traktAuthService.startDeviceAuth()
            showCode(TrackingSignInCode(code.userCode, code.verificationUrl))
            awaitTrackingSignIn(code.interval, code.expiresIn) {
                when (traktAuthService.pollDeviceAuth(code)) {
                    TraktDevicePollResult.Pending -> TrackingSignInPoll.PENDING
                    TraktDevicePollResult.SlowDown -> TrackingSignInPoll.SLOW_DOWN
                    TraktDevicePollResult.Expired -> TrackingSignInPoll.EXPIRED
                    TraktDevicePollResult.Denied -> TrackingSignInPoll.DENIED
                    is TraktDevicePollResult.SignedIn -> TrackingSignInPoll.SIGNED_IN
                }
            }
        }) { traktProgressService.refresh(force = true) }
    }

    fun cancelSignIn() {
        signInJob?.cancel()
        signIn.value = TrackingAccountState()
    }

    fun signOut() {
        viewModelScope.launch { traktAuthService.signOut() }
    }
}
