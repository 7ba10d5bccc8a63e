package com.sysalin.tv.core.sync

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerializationException

/**
 * Removals of watch state made on this device (progress cleared, a title unmarked) that the
 * backend has not taken yet, per profile: the item key and when it was removed. A push sends them
 * as deletions; a pull skips remote entries older than the removal, so a removed item does not
 * come back from a device that has not heard of it.
 */
@Singleton
class WatchStateMutationStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
) {
    enum class Kind(internal val storageKey: String) {
        PROGRESS("removed_progress"),
        WATCHED("removed_watched"),
    }

    suspend fun recordRemoval(
        profileId: Int,
        kind: Kind,
        itemKey: String,
        removedAt: Long = System.currentTimeMillis(),
    ) {
        factory.get(profileId, FEATURE).edit { prefs ->
            val key = stringPreferencesKey(kind.storageKey)
            prefs[key] = encode(decode(prefs[key]) + (itemKey to removedAt))
        }
    }

    /** Item key to removal time. */
    suspend fun pendingRemovals(profileId: Int, kind: Kind): Map<String, Long> =
        decode(factory.get(profileId, FEATURE).data.first()[stringPreferencesKey(kind.storageKey)])

    /** Drops the removals the backend took; one recorded again since then stays pending. */
    suspend fun acknowledgeRemovals(profileId: Int, kind: Kind, removals: Map<String, Long>) {
        if (removals.isEmpty()) return
        factory.get(profileId, FEATURE).edit { prefs ->
            val key = stringPreferencesKey(kind.storageKey)
            val remaining = decode(prefs[key]).filterNot { (itemKey, at) -> removals[itemKey] == at }
            prefs[key] = encode(remaining)
        }
    }

    private fun decode(raw: String?): Map<String, Long> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return try {
            syncJson.decodeFromString<Map<String, Long>>(raw)
        } catch (e: SerializationException) {
            emptyMap()
        } catch (e: IllegalArgumentException) {
            emptyMap()
        }
    }

    private fun encode(removals: Map<String, Long>): String = syncJson.encodeToString(removals)

    private companion object {
        const val FEATURE = "watch_state_mutations"
    }
}
