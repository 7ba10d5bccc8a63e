/*
 * Keeps the selected profile's server connections in a state flow, read from persistence when a
 * profile is selected and written back after each change. The edits (connect, addSignedOut,
 * remove, setLibrarySelected, clearProfile) run under one mutex. Each of the first four takes a
 * snapshot of profile and list, builds a new list, writes it on the IO dispatcher and publishes
 * it. The object's own monitor keeps the selected profile and its list changing together, so
 * snapshot and publish see a matching pair. call resolves a connection and its provider before
 * running a block against that connection's session.
 */
package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The Jellyfin and Emby servers the selected (active) profile is signed in to, kept per profile
 * in [persistence], and the way to call one of them ([call]).
 */
class ServerRepository(
    private val persistence: ServerPersistence,
    val providers: List<ServerProvider>,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
) : ProfileScopedCredentialStore {
    /**
     * Makes each edit's read-modify-write run alone, so two edits cannot start from the same
     * snapshot and drop each other's change.
     */
    private val mutex = Mutex()
    private val _connections = MutableStateFlow<List<ServerConnection>>(emptyList())
    /**
     * Null until selectProfile runs; save throws FAILED while it is null.
     */
    private val selectedProfile = MutableStateFlow<Int?>(null)

    val connections: StateFlow<List<ServerConnection>> = _connections.asStateFlow()

    fun provider(id: String): ServerProvider? = providers.firstOrNull { it.id == id }

    fun connection(connectionId: String): ServerConnection? = _connections.value.firstOrNull { it.id == connectionId }

    /** Switches to the profile's connections. */
    fun selectProfile(profileId: Int) {
        synchronized(this) {
            // Selecting the current profile again returns without rereading persistence.
            if (selectedProfile.value == profileId) return
            selectedProfile.value = profileId
            // decode turns missing, blank or unparsable text into an empty list.
            _connections.value = decode(persistence.read(profileId))
        }
    }

    /**
     * Signs in to the server at [address] ("host:8096" gets "http://"), loads its libraries and
     * stores the connection; signing in again to the same server and user replaces the old one.
     */
    suspend fun connect(provider: ServerProvider, address: String, username: String, password: String): ServerConnection {
        val base = normalizeAddress(address) ?: throw ServerException(ServerFailure.NOT_FOUND)
        val signIn = provider.signIn(base, username.trim(), password)
        val session = ServerSession(base, signIn.userId, signIn.accessToken)
        // Sign-in and the library fetch happen before the mutex is taken, so a slow server does
        // not hold up other edits.
        val libraries = provider.libraries(session)
        return mutex.withLock {
            val (profileId, current) = snapshot()
            // Reuses a stored connection of the same provider whose user matches or which has no
            // session, and whose server id or address matches; a signed-out entry from
            // addSignedOut at the same address thus takes the new session and keeps its id.
            val existing = current.firstOrNull {
                it.providerId == provider.id && (it.userId == signIn.userId || !it.hasSession) && (it.serverId == signIn.serverId || it.address == base)
            }
            val connection = ServerConnection(
                id = existing?.id ?: UUID.randomUUID().toString().take(8),
                providerId = provider.id,
                name = signIn.serverName,
                address = base,
                serverId = signIn.serverId,
                userId = signIn.userId,
                username = signIn.username,
                accessToken = signIn.accessToken,
                version = signIn.version,
                libraries = libraries.map { library ->
                    library.copy(selected = existing?.libraries?.firstOrNull { it.id == library.id }?.selected ?: library.selected)
                },
            )
            // The old entry is dropped by id and the new one appended, so a replaced connection
            // moves to the end of the list.
            save(profileId, current.filterNot { it.id == connection.id } + connection)
            connection
        }
    }

    /** Adds the account's servers the profile has none of (same kind and address), without a session. */
    suspend fun addSignedOut(servers: List<ServerConnection>) {
        mutex.withLock {
            val (profileId, current) = snapshot()
            // A server is skipped if any stored connection, signed in or not, has the same
            // provider and address; added ones get an empty user id and token, so hasSession is
            // false and call returns null for them.
            val added = servers.filter { server -> current.none { it.providerId == server.providerId && it.address == server.address } }
            if (added.isNotEmpty()) save(profileId, current + added.map { it.copy(userId = "", accessToken = "") })
        }
    }

    suspend fun remove(connectionId: String) {
        mutex.withLock {
            val (profileId, current) = snapshot()
            save(profileId, current.filterNot { it.id == connectionId })
        }
    }

    suspend fun setLibrarySelected(connectionId: String, libraryId: String, selected: Boolean) {
        mutex.withLock {
            val (profileId, current) = snapshot()
            save(profileId, current.map { connection ->
                if (connection.id != connectionId) connection
                else connection.copy(libraries = connection.libraries.map { if (it.id == libraryId) it.copy(selected = selected) else it })
            })
        }
    }

    /**
     * Runs [block] with the connection's provider and session. Null when the profile has no such
     * connection (or its provider is gone, or this device has not signed in to it); failures of
     * the call itself are thrown.
     */
    suspend fun <T> call(connectionId: String, block: suspend (ServerProvider, ServerSession) -> T): T? {
        val connection = connection(connectionId)?.takeIf { it.hasSession } ?: return null
        val provider = provider(connection.providerId) ?: return null
        return block(provider, connection.session)
    }

    override suspend fun clearProfile(profileId: Int) {
        mutex.withLock {
            // An empty string is what decode reads back as no connections.
            withContext(Dispatchers.IO) { persistence.write(profileId, "") }
            if (selectedProfile.value == profileId) _connections.value = emptyList()
        }
    }

    private fun snapshot(): Pair<Int?, List<ServerConnection>> = synchronized(this) { selectedProfile.value to _connections.value }

    private suspend fun save(profile: Int?, connections: List<ServerConnection>) {
        val profileId = profile ?: throw ServerException(ServerFailure.FAILED, "No profile selected")
        withContext(Dispatchers.IO) { persistence.write(profileId, json.encodeToString(serializer, connections)) }
        // Publishes only if the profile is still selected; if the profile changed during the
        // write, the data is stored but not shown.
        synchronized(this) { if (selectedProfile.value == profileId) _connections.value = connections }
    }

    private fun decode(value: String?): List<ServerConnection> =
        value?.takeIf { it.isNotBlank() }?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()

    companion object {
        private val json = Json { ignoreUnknownKeys = true }
        private val serializer = ListSerializer(ServerConnection.serializer())

        /** "192.168.1.10:8096/" gives "http://192.168.1.10:8096"; null for text that is no address. */
        fun normalizeAddress(address: String): String? {
            val trimmed = address.trim().trimEnd('/')
            if (trimmed.isEmpty() || trimmed.any { it.isWhitespace() }) return null
            val withScheme = if (trimmed.startsWith("http://", true) || trimmed.startsWith("https://", true)) trimmed else "http://$trimmed"
            val host = withScheme.substringAfter("://").substringBefore('/').substringBefore(':')
            return withScheme.takeIf { host.isNotEmpty() }
        }
    }
}
