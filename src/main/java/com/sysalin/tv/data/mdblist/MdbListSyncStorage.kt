package com.sysalin.tv.data.mdblist

/**
 * Where each profile's synced snapshot is kept, with the playback part stored on its own so a
 * scrobble does not rewrite the whole history. [checkScope] throws when the write no longer
 * belongs to the active session and aborts it.
 */
interface MdbListSyncStorage {
    suspend fun load(profileId: Int): String?
    suspend fun save(profileId: Int, payload: String, checkScope: () -> Unit)
    suspend fun remove(profileId: Int, checkScope: () -> Unit)
    suspend fun loadPlayback(profileId: Int): String?
    suspend fun savePlayback(profileId: Int, payload: String, checkScope: () -> Unit)
    suspend fun clearPlayback(profileId: Int, checkScope: () -> Unit)
}
