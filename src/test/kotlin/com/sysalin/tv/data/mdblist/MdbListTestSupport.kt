package com.sysalin.tv.data.mdblist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer

internal class MemoryAuthPersistence : MdbListAuthPersistence {
    private val values = mutableMapOf<Int, String>()
    override fun read(profileId: Int) = values[profileId]
    override fun write(profileId: Int, value: String) { values[profileId] = value }
}

/** Keeps the payloads in memory, with the storage's rules: a full save clears the separate playback. */
internal class MemorySyncStorage(var snapshot: String?) : MdbListSyncStorage {
    var playback: String? = null
    override suspend fun load(profileId: Int) = snapshot
    override suspend fun save(profileId: Int, payload: String, checkScope: () -> Unit) { checkScope(); snapshot = payload; playback = "" }
    override suspend fun remove(profileId: Int, checkScope: () -> Unit) { snapshot = null }
    override suspend fun loadPlayback(profileId: Int) = playback?.takeIf { it.isNotEmpty() }
    override suspend fun savePlayback(profileId: Int, payload: String, checkScope: () -> Unit) { checkScope(); playback = payload }
    override suspend fun clearPlayback(profileId: Int, checkScope: () -> Unit) { playback = "" }
}

/** Profile 1 signed in to an MDBList account served by [server], starting from [snapshot]. */
internal class MdbListStack(server: MockWebServer, snapshot: MdbListSyncSnapshot) {
    val scope = MdbListAuthScope(1)
    val store = MdbListAuthStore(MemoryAuthPersistence()).apply {
        selectProfile(1)
        save(scope, MdbListSession("token", "refresh", Long.MAX_VALUE))
    }
    private val configuration = MdbListConfiguration("client", "1.0", server.url("/").toString())
    private val http = MdbListHttpClient(OkHttpMdbListEngine(OkHttpClient(), configuration))
    val api = MdbListApiClient(http, MdbListAuthRepository(http, configuration, store), store)
    val storage = MemorySyncStorage(Json.encodeToString(MdbListSyncSnapshot.serializer(), snapshot))
    val sync = MdbListSyncRepository(storage, store, api, MutableStateFlow(1), CoroutineScope(Dispatchers.Unconfined))
    val scrobbles = MdbListScrobbleService(api, sync)
}
