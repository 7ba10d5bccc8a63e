/*
 * Watches the account state for the whole run. A signed-in account whose id differs from the last
 * one registered starts a registration, and sign-out forgets that id, so the same account is
 * registered again when it returns. States are handled one at a time, so each registration
 * finishes before the next state is read.
 */
package com.sysalin.tv.core.auth

import android.os.Build
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.domain.model.AuthState
import io.github.jan.supabase.postgrest.Postgrest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import timber.log.Timber

/**
 * Registers this device with the signed-in account (the account's list of devices), once for
 * each account that signs in while the app runs. A failed registration is retried at the next
 * sign-in or start.
 */
@Singleton
class DeviceSessionRegistration @Inject constructor(
    private val authManager: AuthManager,
    private val postgrest: Postgrest,
    private val syncClientIdentity: SyncClientIdentity,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Id of the last account whose registration succeeded; null before then and after sign-out.
     */
    @Volatile
    private var registeredUserId: String? = null

    init {
        scope.launch {
            authManager.authState.collect { state ->
                when (state) {
                    is AuthState.FullAccount -> if (state.userId != registeredUserId) register(state.userId)
                    is AuthState.SignedOut -> registeredUserId = null
                    is AuthState.Loading -> Unit
                }
            }
        }
    }

    private suspend fun register(userId: String) {
        try {
            postgrest.rpc(
                "register_device_session",
                buildJsonObject {
                    put("p_client_id", syncClientIdentity.currentClientId())
                    // A null or blank model, such as "", becomes "Android TV".
                    put("p_device_name", Build.MODEL?.ifBlank { null } ?: "Android TV")
                    put("p_platform", "android_tv")
                },
            )
            // Recorded only after the call returns, so a failure leaves the id unmatched and the
            // next state for this account tries again.
            registeredUserId = userId
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that stopping the scope ends the collector instead of
            // being logged as a failure.
            throw e
        } catch (e: Exception) {
            Timber.tag("DeviceSession").w(e, "Device session registration failed")
        }
    }
}
