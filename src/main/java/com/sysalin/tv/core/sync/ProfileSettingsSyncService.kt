/*
 * Pushes every synced feature file of a profile as one JSON object keyed by feature name, in which
 * each preference key maps to a small object holding a type tag "t" and a value "v". After that it
 * pushes the provider keys and then the media servers. A pull brings the media servers first and
 * then rewrites each feature file the account holds. copySettings rewrites the target's files from
 * the source profile's files without going through JSON. Both rewrites run inside
 * replacingSettings, which compares the metadata language before and after.
 */
package com.sysalin.tv.core.sync

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.domain.repository.MetaRepository
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Keeps a profile's settings files on the account, whole: each synced feature file of
 * [ProfileDataStoreFactory] travels as its keys with typed values. A pull replaces the synced
 * files; a changed metadata language empties the Continue Watching metadata cache, which was
 * fetched in the old language. The provider keys go along with a push, the media servers (without
 * their sessions) with a push and a pull.
 */
@Singleton
class ProfileSettingsSyncService @Inject constructor(
    private val authManager: AuthManager,
    private val postgrest: Postgrest,
    private val profileManager: ProfileManager,
    private val profileDataStoreFactory: ProfileDataStoreFactory,
    private val syncClientIdentity: SyncClientIdentity,
    private val providerCredentialSyncService: ProviderCredentialSyncService,
    private val mediaServerSyncService: MediaServerSyncService,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val metaRepository: MetaRepository,
    private val cwEnrichmentCache: ContinueWatchingEnrichmentCache,
) {
    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        // Without a full account the push returns without sending anything, whereas the pull below
        // throws NotSignedInException.
        if (!authManager.hasFullAccount()) return@syncResult
        val settings = buildJsonObject {
            // Every feature gets an entry, even an empty file, which encodes to an empty object.
            // On a pull, that empty object clears the same file on the other device.
            SYNCED_FEATURES.forEach { feature ->
                put(feature, encodePreferences(profileDataStoreFactory.get(profileId, feature).data.first()))
            }
        }
        postgrest.syncRpc("sync_push_profile_settings", profileId, syncClientIdentity.currentClientId()) {
            put("p_settings", settings)
        }
        // getOrThrow turns a failed credential or server push into a failure of this push, but the
        // settings RPC has already gone out. Both services skip a profileId that is not the active
        // profile.
        providerCredentialSyncService.pushToRemote(profileId).getOrThrow()
        mediaServerSyncService.pushToRemote(profileId).getOrThrow()
    }

    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        // The media servers come first; if that pull fails, getOrThrow ends this pull before any
        // settings file is touched.
        mediaServerSyncService.pullFromRemote(profileId).getOrThrow()
        val body = postgrest.syncRpc("sync_pull_profile_settings", profileId, null)
        // If the parsed body is not a JSON object, the pull ends without error and every file
        // stays as it is.
        val remote = parseSyncBody(body) as? JsonObject ?: return@syncResult
        replacingSettings(profileId) {
            SYNCED_FEATURES.forEach { feature ->
                val values = remote[feature] as? JsonObject ?: return@forEach
                // A feature that is missing from the account's object, or is not an object there,
                // keeps its local file. A feature that is present is cleared first, so a key that
                // exists only on this device is dropped.
                profileDataStoreFactory.get(profileId, feature).edit { prefs ->
                    prefs.clear()
                    values.forEach { (name, typed) -> putTyped(prefs, name, typed) }
                }
            }
        }
    }

    /**
     * Gives [targetProfileId] the settings files of [sourceProfileId], with [copyProviderCredentials]
     * its provider keys too; watch state and library titles stay with each profile. The copy then
     * goes to the account, so the next pull does not bring the old settings back.
     */
    suspend fun copySettings(sourceProfileId: Int, targetProfileId: Int, copyProviderCredentials: Boolean): Result<Unit> = syncResult {
        val features = if (copyProviderCredentials) SYNCED_FEATURES + CREDENTIAL_FEATURES else SYNCED_FEATURES
        replacingSettings(targetProfileId) {
            features.forEach { feature ->
                val source = profileDataStoreFactory.get(sourceProfileId, feature).data.first()
                profileDataStoreFactory.get(targetProfileId, feature).edit { prefs ->
                    prefs.clear()
                    // plusAssign copies every key with its own type, so unlike a pull no value
                    // passes through JSON and none is skipped.
                    prefs += source
                }
            }
        }
        // If the push fails, the result is a failure even though the target already holds the
        // copied files.
        pushToRemote(targetProfileId).getOrThrow()
    }

    /** Runs [replace] over [profileId]'s settings files; a changed metadata language then empties the Continue Watching cache. */
    private suspend fun replacingSettings(profileId: Int, replace: suspend () -> Unit) {
        // The language is read from the tmdb_settings file around any rewrite, not only one of
        // that file. A key missing both before and after counts as unchanged (null equals null).
        val languageBefore = tmdbLanguage(profileId)
        replace()
        // If replace throws, this comparison never runs, so the cache is kept even when some files
        // were already rewritten.
        if (tmdbLanguage(profileId) != languageBefore) cwEnrichmentCache.clearAll()
    }

    private suspend fun tmdbLanguage(profileId: Int): String? =
        profileDataStoreFactory.get(profileId, TMDB_FEATURE).data.first()[stringPreferencesKey(TMDB_LANGUAGE)]

    private fun encodePreferences(prefs: Preferences): JsonObject = buildJsonObject {
        // Any value that is not one of the listed types is left out of the push. Example: a Long
        // 42 under key "x" becomes "x" mapped to an object with t "l" and v 42.
        prefs.asMap().forEach { (key, value) ->
            val typed: JsonElement? = when (value) {
                is Boolean -> typed(TYPE_BOOLEAN, JsonPrimitive(value))
                is Int -> typed(TYPE_INT, JsonPrimitive(value))
                is Long -> typed(TYPE_LONG, JsonPrimitive(value))
                is Float -> typed(TYPE_FLOAT, JsonPrimitive(value))
                is Double -> typed(TYPE_DOUBLE, JsonPrimitive(value))
                is String -> typed(TYPE_STRING, JsonPrimitive(value))
                is Set<*> -> typed(TYPE_STRING_SET, JsonArray(value.map { JsonPrimitive(it.toString()) }))
                else -> null
            }
            typed?.let { put(key.name, it) }
        }
    }

    private fun typed(type: String, value: JsonElement) = buildJsonObject {
        put("t", type)
        put("v", value)
    }

    /** A value of an unknown type, or one that does not fit its type, is skipped. */
    private fun putTyped(prefs: androidx.datastore.preferences.core.MutablePreferences, name: String, typed: JsonElement) {
        val obj = typed as? JsonObject ?: return
        // An entry that is not an object, or that lacks "t" or "v", is skipped. An unknown tag
        // matches no branch and is skipped too.
        val type = obj["t"]?.jsonPrimitive?.contentOrNull ?: return
        val value = obj["v"] ?: return
        val primitive = value as? JsonPrimitive
        when (type) {
            TYPE_BOOLEAN -> primitive?.booleanOrNull?.let { prefs[booleanPreferencesKey(name)] = it }
            // intOrNull accepts only an integer literal that fits an Int, so 3000000000 or 3.5 is
            // skipped rather than narrowed.
            TYPE_INT -> primitive?.intOrNull?.let { prefs[intPreferencesKey(name)] = it }
            TYPE_LONG -> primitive?.longOrNull?.let { prefs[longPreferencesKey(name)] = it }
            TYPE_FLOAT -> primitive?.floatOrNull?.let { prefs[floatPreferencesKey(name)] = it }
            TYPE_DOUBLE -> primitive?.doubleOrNull?.let { prefs[doublePreferencesKey(name)] = it }
            // A quoted JSON string is required; a bare number or boolean tagged "s" is skipped.
            TYPE_STRING -> primitive?.takeIf { it.isString }?.content?.let { prefs[stringPreferencesKey(name)] = it }
            // Elements that are not primitives are dropped, contentOrNull drops JSON null, and
            // duplicates collapse in toSet.
            TYPE_STRING_SET -> (value as? JsonArray)?.let { array ->
                prefs[stringSetPreferencesKey(name)] = array.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.toSet()
            }
        }
    }

    private companion object {
        /** The per-profile files that hold settings (not watch state, caches or provider keys). */
        val SYNCED_FEATURES = listOf(
            "layout",
            "player_settings",
            "theme",
            "tmdb_settings",
            "ambient_mode",
            "experience_mode",
            "library",
        )
        /** The files of the provider keys (debrid services, MDBList, AnimeSkip). */
        val CREDENTIAL_FEATURES = listOf("debrid_settings", "mdblist_settings", "anime_skip")
        const val TMDB_FEATURE = "tmdb_settings"
        const val TMDB_LANGUAGE = "language"

        /**
         * These tags are the stored format: the push writes them and the pull matches them, so
         * renaming one makes values already on the account unreadable and skipped.
         */
        const val TYPE_BOOLEAN = "b"
        const val TYPE_INT = "i"
        const val TYPE_LONG = "l"
        const val TYPE_FLOAT = "f"
        const val TYPE_DOUBLE = "d"
        const val TYPE_STRING = "s"
        const val TYPE_STRING_SET = "ss"
    }
}
