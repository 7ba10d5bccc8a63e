/*
 * Keeps one Simkl session per profile in protected per-profile preferences, stored as JSON, and
 * publishes the active profile's session as a StateFlow. A background coroutine follows the active
 * profile id and reloads the state whenever that id changes. save writes for whichever profile the
 * state currently holds, while clearProfile erases a given profile's entry. Every change to the
 * state happens under one lock, so a profile switch, a save and a clear cannot interleave.
 */
package com.sysalin.tv.data.simkl

import android.content.Context
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import com.sysalin.tv.core.profile.ProtectedProfilePreferences
import com.sysalin.tv.data.local.ProfileDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class SimklSession(
    val accessToken: String,
    val username: String? = null,
    val accountId: Long? = null,
)

/** The active profile's Simkl sign-in. */
data class SimklAuthState(
    val profileId: Int,
    val session: SimklSession? = null,
) {
    val isAuthenticated: Boolean
        get() = session != null
}

/** Keeps each profile's Simkl token; [state] follows the active profile. */
interface SimklAuthStorage {
    val state: StateFlow<SimklAuthState>

    fun save(session: SimklSession?)
}

@Singleton
class AndroidSimklAuthStorage @Inject constructor(
    @ApplicationContext context: Context,
    profileDataStore: ProfileDataStore,
) : SimklAuthStorage, ProfileScopedCredentialStore {
    private val preferences = ProtectedProfilePreferences(context, "simkl_auth", "com.sysalin.tv.simkl.v1")
    private val lock = Any()
    /**
     * Starts with NO_PROFILE and no session until the collector sees the first active profile id;
     * until then save does nothing.
     */
    private val _state = MutableStateFlow(SimklAuthState(NO_PROFILE))
    override val state: StateFlow<SimklAuthState> = _state.asStateFlow()

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            profileDataStore.activeProfileId.collect { profileId ->
                synchronized(lock) {
                    // Only a change of profile reloads from storage; if the same id is emitted
                    // again, the in-memory session is kept.
                    if (_state.value.profileId != profileId) _state.value = SimklAuthState(profileId, read(profileId))
                }
            }
        }
    }

    override fun save(session: SimklSession?) {
        synchronized(lock) {
            val profileId = _state.value.profileId
            // A save made before any profile is known is dropped rather than written under -1.
            if (profileId == NO_PROFILE) return
            write(profileId, session)
            _state.value = SimklAuthState(profileId, session)
        }
    }

    override suspend fun clearProfile(profileId: Int) {
        synchronized(lock) {
            write(profileId, null)
            // The in-memory state is reset only when the cleared profile is the active one; for
            // other profiles only the stored token is erased.
            if (_state.value.profileId == profileId) _state.value = SimklAuthState(profileId)
        }
    }

    private fun read(profileId: Int): SimklSession? =
        preferences.read(profileId)?.takeIf { it.isNotBlank() }?.let {
            runCatching { json.decodeFromString(SimklSession.serializer(), it) }.getOrNull()
        }

    private fun write(profileId: Int, session: SimklSession?) {
        // A null session is written as an empty string, which read treats as no session.
        preferences.write(profileId, session?.let { json.encodeToString(SimklSession.serializer(), it) }.orEmpty())
    }

    private companion object {
        const val NO_PROFILE = -1
        /**
         * ignoreUnknownKeys lets stored JSON that carries extra fields still decode.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
