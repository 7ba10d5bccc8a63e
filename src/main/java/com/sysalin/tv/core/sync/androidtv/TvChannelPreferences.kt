package com.sysalin.tv.core.sync.androidtv

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Preferences DataStore for TV channel state; a corrupted file is replaced with empty preferences. */
internal val Context.tvChannelDataStore: DataStore<Preferences>
    by preferencesDataStore(
        name = "tv_channel_prefs",
        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
    )

/**
 * Which home channels this app created on the TV launcher, and which programs each shows. Ids
 * are the launcher's row ids in the TV provider.
 */
@Singleton
class TvChannelPreferences @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val dataStore = context.tvChannelDataStore

    suspend fun channelId(channelKey: String): Long? = dataStore.data.first()[channelIdKey(channelKey)]

    suspend fun setChannelId(channelKey: String, channelId: Long) {
        dataStore.edit { it[channelIdKey(channelKey)] = channelId }
    }

    /** The provider ids of the programs last published on the channel. */
    suspend fun programIds(channelKey: String): List<Long> =
        dataStore.data.first()[programIdsKey(channelKey)].orEmpty()
            .split(',').mapNotNull { it.trim().toLongOrNull() }

    suspend fun setProgramIds(channelKey: String, programIds: List<Long>) {
        dataStore.edit { it[programIdsKey(channelKey)] = programIds.joinToString(",") }
    }

    /** Every channel key that has a stored channel id. */
    suspend fun channelKeys(): Set<String> =
        dataStore.data.first().asMap().keys
            .map { it.name }
            .filter { it.startsWith(CHANNEL_ID_PREFIX) }
            .map { it.removePrefix(CHANNEL_ID_PREFIX) }
            .toSet()

    suspend fun clear() {
        dataStore.edit { it.clear() }
    }

    private fun channelIdKey(channelKey: String) = longPreferencesKey(CHANNEL_ID_PREFIX + channelKey)

    private fun programIdsKey(channelKey: String) = stringPreferencesKey(PROGRAM_IDS_PREFIX + channelKey)

    private companion object {
        const val CHANNEL_ID_PREFIX = "channel_id_"
        const val PROGRAM_IDS_PREFIX = "program_ids_"
    }
}
