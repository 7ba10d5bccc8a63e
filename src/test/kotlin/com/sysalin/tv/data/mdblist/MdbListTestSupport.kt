/*
 * Test doubles for the MDBList tests: in-memory auth and sync storage, and a stack that wires the
 * real HTTP, auth, API, sync repository and scrobble service to profile 1 and signs it in against
 * the local server at construction. LocalServers must be started before a stack is built, since
 * its init makes network calls.
 */
package com.sysalin.tv.data.mdblist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

internal class MemoryAuthPersistence : MdbListAuthPersistence {
    private val values = mutableMapOf<Int, String>()
    override fun read(profileId: Int) = values[profileId]
    override fun write(profileId: Int, value: String) { values[profileId] = value }
}

/** Keeps the payloads in memory, with the storage's rules: a full save clears the separate playback. */
internal class MemorySyncStorage(var snapshot: String?) : MdbListSyncStorage {
    /**
     * An empty string marks playback as cleared, so loadPlayback returns null both for it and
     * before any save.
     */
    var playback: String? = null
    override suspend fun load(profileId: Int) = snapshot
    override suspend fun save(profileId: Int, payload: String, checkScope: () -> Unit) { checkScope(); snapshot = payload; playback = "" }
    /**
     * remove drops only the snapshot, and unlike save it neither calls checkScope nor touches
     * playback.
     */
    override suspend fun remove(profileId: Int, checkScope: () -> Unit) { snapshot = null }
    override suspend fun loadPlayback(profileId: Int) = playback?.takeIf { it.isNotEmpty() }
    override suspend fun savePlayback(profileId: Int, payload: String, checkScope: () -> Unit) { checkScope(); playback = payload }
    override suspend fun clearPlayback(profileId: Int, checkScope: () -> Unit) { playback = "" }
}

/** Profile 1 signed in to the account of the local MDBList (LocalServers, started), starting from [snapshot]. */
internal class MdbListStack(snapshot: MdbListSyncSnapshot) {
    val scope = MdbListAuthScope(1)
    val store = MdbListAuthStore(MemoryAuthPersistence()).apply { selectProfile(1) }
    private val configuration = MdbListConfiguration("client", "1.0")
    private val http = MdbListHttpClient(OkHttpMdbListEngine(OkHttpClient(), configuration))
    private val auth = MdbListAuthRepository(http, configuration, store)
    val api = MdbListApiClient(http, auth, store)
    val remote = MdbListApiSyncRemote(api, scope)
    val storage = MemorySyncStorage(Json.encodeToString(MdbListSyncSnapshot.serializer(), snapshot))
    /**
     * The active profile flow is fixed at 1, and the Unconfined scope runs launched work on the
     * caller's thread until its first suspension.
     */
    val sync = MdbListSyncRepository(storage, store, api, MutableStateFlow(1), CoroutineScope(Dispatchers.Unconfined))
    val scrobbles = MdbListScrobbleService(api, sync)

    init {
        // Device sign-in: the code is approved on the verification page.
        val code = runBlocking { auth.startSignIn() }
        // Fetching the verification url with the user code approves it on the local server, so the
        // following poll can return SignedIn; check throws otherwise.
        OkHttpClient().newCall(Request.Builder().url("${code.verificationUrl}?code=${code.userCode}").build()).execute().close()
        check(runBlocking { auth.pollSignIn(code) } is MdbListSignInResult.SignedIn)
    }
}
