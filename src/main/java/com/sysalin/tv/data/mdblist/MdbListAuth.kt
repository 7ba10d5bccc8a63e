package com.sysalin.tv.data.mdblist

import android.content.Context
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import com.sysalin.tv.core.profile.ProtectedProfilePreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The profile an MDBList session and everything synced with it belong to. */
data class MdbListAuthScope(val profileId: Int)

@Serializable
data class MdbListSession(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtMillis: Long,
    val accountId: Long? = null,
    val username: String? = null,
)

/** The selected profile and its session, if it is signed in. */
data class MdbListAuthState(
    val scope: MdbListAuthScope,
    val session: MdbListSession? = null,
) {
    val isAuthenticated: Boolean
        get() = session != null
}

/** Where sessions are kept, one string per profile; an empty string is no session. */
interface MdbListAuthPersistence {
    fun read(profileId: Int): String?
    fun write(profileId: Int, value: String)
}

@Singleton
class AndroidMdbListAuthPersistence @Inject constructor(
    @ApplicationContext context: Context,
) : MdbListAuthPersistence {
    private val preferences = ProtectedProfilePreferences(context, "mdblist_auth", "com.sysalin.tv.mdblist.v1")

    override fun read(profileId: Int): String? = preferences.read(profileId)

    override fun write(profileId: Int, value: String) {
        preferences.write(profileId, value)
    }
}

/**
 * The MDBList sessions of all profiles, with [state] following the profile selected through
 * [selectProfile] (the active one).
 */
class MdbListAuthStore(
    private val persistence: MdbListAuthPersistence,
) : ProfileScopedCredentialStore {
    private val lock = Any()
    private val _state = MutableStateFlow(MdbListAuthState(MdbListAuthScope(NO_PROFILE)))
    val state: StateFlow<MdbListAuthState> = _state.asStateFlow()

    fun scope(): MdbListAuthScope = _state.value.scope

    fun selectProfile(profileId: Int) {
        synchronized(lock) {
            if (_state.value.scope.profileId == profileId) return
            _state.value = MdbListAuthState(MdbListAuthScope(profileId), read(profileId))
        }
    }

    /** The session of the scope's profile, whether or not it is the selected one. */
    fun session(scope: MdbListAuthScope): MdbListSession? =
        _state.value.let { current -> if (current.scope == scope) current.session else read(scope.profileId) }

    fun save(scope: MdbListAuthScope, session: MdbListSession?) {
        synchronized(lock) {
            persistence.write(scope.profileId, session?.let { json.encodeToString(MdbListSession.serializer(), it) }.orEmpty())
            if (_state.value.scope == scope) _state.value = MdbListAuthState(scope, session)
        }
    }

    override suspend fun clearProfile(profileId: Int) {
        save(MdbListAuthScope(profileId), null)
    }

    private fun read(profileId: Int): MdbListSession? =
        persistence.read(profileId)?.takeIf { it.isNotBlank() }?.let {
            runCatching { json.decodeFromString(MdbListSession.serializer(), it) }.getOrNull()
        }

    private companion object {
        const val NO_PROFILE = -1
        val json = Json { ignoreUnknownKeys = true }
    }
}
