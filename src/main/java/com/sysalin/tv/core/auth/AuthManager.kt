package com.sysalin.tv.core.auth

import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.StartupAuthNotice
import com.sysalin.tv.data.repository.AuthDiagnosticReportRepository
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.ServerConfiguration
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.SignOutScope
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.postgrest.Postgrest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import timber.log.Timber

private const val TAG = "AuthManager"

/**
 * The account state of the app, read off the Supabase Auth session of the configured backend
 * ([serverConfiguration]). [authState] starts as [AuthState.Loading] until the SDK has loaded the
 * stored session. When a signed-in account's session ends on its own (expired or revoked, not a
 * [signOut] on this device) a [StartupAuthNotice.SYSALIN] notice is left for the UI; whenever an
 * account leaves the device, its local data is reset by [accountLocalDataResetService].
 */
@Singleton
class AuthManager @Inject constructor(
    private val auth: Auth,
    private val postgrest: Postgrest,
    private val okHttpClient: OkHttpClient,
    private val customServerAuthHttpClient: OkHttpClient,
    private val authSessionNoticeDataStore: AuthSessionNoticeDataStore,
    private val accountLocalDataResetService: AccountLocalDataResetService,
    private val authDiagnosticReportRepository: AuthDiagnosticReportRepository,
    private val serverConfiguration: ServerConfiguration,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _authState = MutableStateFlow<AuthState>(AuthState.Loading)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /** Set while [signOut] runs, so the sign-out it causes leaves no notice. */
    @Volatile
    private var signOutRequested = false

    init {
        scope.launch {
            auth.sessionStatus.collect { onSessionStatus(it) }
        }
    }

    /** Signs the account out on this device; when the backend cannot be reached, only locally. */
    suspend fun signOut() {
        signOutRequested = true
        try {
            auth.signOut(SignOutScope.LOCAL)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Sign-out request failed; clearing the session here")
            auth.clearSession()
        }
    }

    private suspend fun onSessionStatus(status: SessionStatus) {
        val previous = _authState.value
        when (status) {
            // Only the first load shows Loading; a later reload keeps the known account.
            is SessionStatus.Initializing -> if (previous !is AuthState.FullAccount) {
                _authState.value = AuthState.Loading
            }
            is SessionStatus.Authenticated -> {
                val userId = status.session.user?.id ?: auth.currentUserOrNull()?.id.orEmpty()
                _authState.value = AuthState.FullAccount(userId)
            }
            // A failed refresh (e.g. offline) keeps the account; the SDK retries on its own.
            is SessionStatus.RefreshFailure -> Timber.tag(TAG).w("Session refresh failed: %s", status.cause)
            // The device is cleaned before SignedOut is published, so no one sees the old data.
            is SessionStatus.NotAuthenticated -> {
                val requested = signOutRequested.also { signOutRequested = false }
                if (previous is AuthState.FullAccount) {
                    if (!requested) authSessionNoticeDataStore.setPendingNotice(StartupAuthNotice.SYSALIN)
                    try {
                        accountLocalDataResetService.resetLocalAccountData()
                    } catch (e: java.io.IOException) {
                        Timber.tag(TAG).e(e, "Local account data reset failed")
                    }
                }
                _authState.value = AuthState.SignedOut
            }
        }
    }
}
