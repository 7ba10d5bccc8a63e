/*
 * Keeps one Trakt sign-in per profile as four preference keys and exposes it as a nullable
 * TraktTokens flow, from which isAuthenticated and currentTokens are derived. Reads and writes
 * follow whichever profile is active when they run. saveTokens and clear each touch every key
 * inside a single edit, so a reader never sees half of a sign-in written by them.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** A Trakt sign-in: the tokens, when the access token expires (epoch ms) and the account name. */
data class TraktTokens(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtMillis: Long,
    val username: String? = null,
)

/** Trakt sign-in of the active profile. */
@Singleton
class TraktAuthDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    private val data: Flow<Preferences> = factory.activeProfileData(profileManager, FEATURE)

    /** Null while the active profile is not signed in. */
    val tokens: Flow<TraktTokens?> = data.map { prefs ->
        val access = prefs[ACCESS_TOKEN]?.takeIf { it.isNotBlank() } ?: return@map null
        // Only the access token decides signed-in: with just access "a" stored, this yields ("a",
        // "", 0L, null), an expiry of 0 ms that is already past.
        TraktTokens(access, prefs[REFRESH_TOKEN].orEmpty(), prefs[EXPIRES_AT] ?: 0L, prefs[USERNAME])
    }.distinctUntilChanged()

    val isAuthenticated: Flow<Boolean> = tokens.map { it != null }.distinctUntilChanged()

    /**
     * Suspends until the active profile's file has been read, then returns that one value.
     */
    suspend fun currentTokens(): TraktTokens? = tokens.first()

    suspend fun saveTokens(tokens: TraktTokens) {
        factory.editActiveProfile(profileManager, FEATURE) { prefs ->
            prefs[ACCESS_TOKEN] = tokens.accessToken
            prefs[REFRESH_TOKEN] = tokens.refreshToken
            prefs[EXPIRES_AT] = tokens.expiresAtMillis
            // A null username removes the stored one, so a new sign-in never keeps the previous
            // account's name.
            tokens.username?.let { prefs[USERNAME] = it } ?: prefs.remove(USERNAME)
        }
    }

    suspend fun clear() {
        factory.editActiveProfile(profileManager, FEATURE) { prefs ->
            prefs.remove(ACCESS_TOKEN)
            prefs.remove(REFRESH_TOKEN)
            prefs.remove(EXPIRES_AT)
            prefs.remove(USERNAME)
        }
    }

    private companion object {
        const val FEATURE = "trakt_auth"
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val EXPIRES_AT = longPreferencesKey("expires_at")
        val USERNAME = stringPreferencesKey("username")
    }
}
