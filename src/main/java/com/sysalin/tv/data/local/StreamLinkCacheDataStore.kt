package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Last played stream links of the active profile, one per cache key (title or episode). */
@Singleton
class StreamLinkCacheDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** Null when nothing is stored for the key, or when the link is older than [maxAgeMs]. */
    suspend fun get(key: String, maxAgeMs: Long, nowMs: Long = System.currentTimeMillis()): CachedStreamLink? {
        val raw = factory.get(profileManager.activeProfileId.value, FEATURE).data.first()[linkKey(key)] ?: return null
        val link = try {
            Json.decodeFromString<CachedStreamLink>(raw)
        } catch (e: SerializationException) {
            return null
        } catch (e: IllegalArgumentException) {
            return null
        }
        return link.takeIf { nowMs - it.cachedAtMs <= maxAgeMs }
    }

    suspend fun save(key: String, link: CachedStreamLink) {
        factory.editActiveProfile(profileManager, FEATURE) { it[linkKey(key)] = Json.encodeToString(link) }
    }

    suspend fun remove(key: String) {
        factory.editActiveProfile(profileManager, FEATURE) { it.remove(linkKey(key)) }
    }

    private fun linkKey(key: String) = stringPreferencesKey("link_$key")

    private companion object {
        const val FEATURE = "stream_link_cache"
    }
}
