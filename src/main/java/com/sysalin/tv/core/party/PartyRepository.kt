/*
 * Runs a watch-party session for the signed-in account. Calls through PartyApi create, join,
 * leave, end and persist a party, while a realtime PartyChannel carries playback, presence,
 * status, media and stream messages between members. Coroutines run on a one-at-a-time dispatcher,
 * and a Mutex keeps the steps that start, stop or rejoin a session from interleaving. start seeds
 * a PartyClock, then startSession builds a child scope that runs the channel, a heartbeat, clock
 * refinement and a coordinator loop; stopSession cancels that scope and resets the playback,
 * shared-stream and party state. Incoming data passes through applySnapshot, applyMedia and accept
 * into the StateFlows the UI observes, and local playback goes out through publish and a delayed
 * persist.
 */
package com.sysalin.tv.core.party

import android.util.Log
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.data.remote.supabase.AvatarRepository
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.ServerConfiguration
import io.github.jan.supabase.realtime.Presence
import io.github.jan.supabase.realtime.Realtime
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Manages the watch party state and its realtime channel.
 *
 * Coordinates the watch-party lifecycle: syncs the playback clock and runs
 * the realtime session. Party control requires a full (non guest) account.
 */
@Singleton
class PartyRepository @Inject constructor(
    internal val api: PartyApi,
    private val realtime: Realtime,
    private val authManager: AuthManager,
    private val profileManager: ProfileManager,
    private val avatarRepository: AvatarRepository,
    private val syncClientIdentity: SyncClientIdentity,
    private val serverConfiguration: ServerConfiguration,
) {
    /**
     * Coroutines launched from scope and from each session scope run here one at a time, so the
     * plain var fields and ignoredWaiting are changed without further locking.
     */
    private val dispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * The SupervisorJob keeps one failing child, such as a session loop, from cancelling the auth
     * collector or other launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * A Mutex is not reentrant, so code that already holds it calls stopSession and startSession
     * directly instead of going through finish or leave.
     */
    internal val mutex = Mutex()
    /**
     * Holds the offset to server time; start resets it and seeds it from the request that opened
     * each session.
     */
    private val clock = PartyClock()

    /**
     * The party field is null when no party is active; updateParty rewrites only that field and
     * does nothing while it is null.
     */
    internal val _state = MutableStateFlow(PartyUiState())
    val state = _state.asStateFlow()

    /**
     * The last playback this member accepted or published; nextPlayback numbers the next
     * publication from its seq.
     */
    private val _playback = MutableStateFlow<PartyPlayback?>(null)
    val playback = _playback.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is lost, and tryEmit drops it once 16
     * are buffered for a slow collector.
     */
    private val _events = MutableSharedFlow<PartyEvent>(replay = 0, extraBufferCapacity = 16)
    val events = _events.asSharedFlow()

    /**
     * Notices describe another member's playback action and follow the same drop rules with a
     * buffer of 8.
     */
    private val _notices = MutableSharedFlow<PartyNotice>(replay = 0, extraBufferCapacity = 8)
    val notices = _notices.asSharedFlow()

    /** Stream the host shares with the guests. */
    private val _sharedStream = MutableStateFlow<PartyStream?>(null)
    val sharedStream = _sharedStream.asStateFlow()

    /**
     * Starts from the server configuration; refreshAvailability, an Unavailable error from start
     * and an "ended" message with reason "disabled" can turn it off.
     */
    private val _available = MutableStateFlow(serverConfiguration.capabilities.watchParty)
    val available = _available.asStateFlow()

    /**
     * Started eagerly, so it holds a current value even before anyone collects; it reads false
     * until the first combination arrives.
     */
    val canUse = combine(_available, authManager.authState) { available, auth ->
        available && auth is AuthState.FullAccount
    }.stateIn(scope, SharingStarted.Eagerly, false)

    /**
     * The viewing profile, resolved to a display avatar URL. Avatars are stored by id,
     * so the catalog is fetched only when this profile has no custom image.
     */
    val profile = combine(profileManager.profiles, profileManager.activeProfileId) { profiles, activeId ->
        profiles.firstOrNull { it.id == activeId }
    }
        .mapLatest { viewing ->
            val name = viewing?.name.orEmpty()
            // A non-blank custom image wins; otherwise avatarId is resolved against the catalog,
            // and a failed catalog fetch passes an empty list instead. mapLatest cancels a running
            // fetch when the active profile changes.
            val url = viewing?.avatarUrl?.takeIf(String::isNotBlank)
                ?: viewing?.avatarId?.let { avatarId ->
                    val catalog = runCatching { avatarRepository.getAvatarCatalog() }
                        .getOrDefault(emptyList())
                    avatarRepository.getAvatarImageUrl(avatarId, catalog)
                }
            // With no matching profile this yields an empty name and null image and color.
            PartyProfile(name = name, imageUrl = url, color = viewing?.avatarColorHex)
        }.stateIn(scope, SharingStarted.WhileSubscribed(5_000), PartyProfile("", null, null))

    /**
     * The trailing slash is trimmed so the prefix has exactly one slash before storage;
     * withSafeAvatars keeps only avatar URLs that start with it.
     */
    private val storageUrl =
        serverConfiguration.backendUrl.trimEnd('/') + "/storage/v1/object/"

    /**
     * Replaced for each session and null between sessions, so every channel?.send or track outside
     * a session does nothing.
     */
    internal var channel: PartyChannel? = null
    /**
     * The pending status broadcast; setLocalStatus cancels it before starting a newer one.
     */
    private var presenceJob: Job? = null
    /**
     * The debounced persist from schedulePersist; publishMedia cancels it because its own update
     * call already carries the playback.
     */
    private var persistJob: Job? = null
    /**
     * The status this member last set, used to skip duplicates and to answer state requests
     * through ownPresence.
     */
    private var localPresence: PartyPresence? = null
    /**
     * Parent job of the current session's loops; cancelling it stops them all.
     */
    private var sessionJob: Job? = null
    private var sessionScope: CoroutineScope? = null
    /**
     * When playback last went from paused to playing; the coordinator waits RESUME_GRACE after it
     * before pausing again.
     */
    private var resumedAt: TimeMark? = null
    /**
     * When the coordinator's waiting pause began, measured against WAIT_LIMIT.
     */
    private var waitStartedAt: TimeMark? = null
    /**
     * Set while a rejoin is in flight so overlapping "not_member" or "member_left" signals start
     * only one.
     */
    private var rejoining = false

    /** Members whose waiting status is ignored. A member is removed once ready. */
    private val ignoredWaiting = mutableSetOf<String>()

    /**
     * finish returns at once when no party is active, so the first emission only ends a session
     * that is already running.
     */
    init {
        scope.launch {
            // This also fires on the first emitted value, so a party is ended when auth is not yet
            // a full account.
            authManager.authState.collect { auth ->
                if (auth !is AuthState.FullAccount) finish(PartyEvent.Ended)
            }
        }
    }

    /** Server-synced time in milliseconds. */
    fun nowMs(): Long = clock.nowMs()

    /** Re-checks on the server whether watch party is enabled and ends the party if it is not. */
    fun refreshAvailability() {
        scope.launch {
            // When the server configuration never offered the feature, no request is made and
            // availability stays as it is.
            if (!serverConfiguration.capabilities.watchParty) return@launch
            // A failed call leaves the current availability unchanged.
            val enabled = runRemote { api.enabled() } ?: return@launch
            _available.value = enabled
            if (!enabled) finish(PartyEvent.Ended)
        }
    }

    /**
     * Returns null on success, otherwise the PartyError that start produced.
     */
    suspend fun create(media: PartyMedia): PartyError? = start { identity ->
        api.create(identity, media, null)
    }

    /**
     * The code is normalised before it is sent, so the same party is found whatever form the user
     * typed.
     */
    suspend fun join(code: String): PartyError? = start { identity ->
        api.join(normalizePartyCode(code), identity)
    }

    /**
     * Only reads from the server; no party state changes here.
     */
    suspend fun preview(code: String): PartyPreview = withContext(dispatcher) {
        // Cancellation propagates; any other failure becomes a "network" preview.
        try {
            api.preview(normalizePartyCode(code))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "Watch party preview failed", e)
            PartyPreview(error = "network")
        }
    }

    /**
     * Does nothing when no party is active.
     */
    fun leave() {
        scope.launch {
            mutex.withLock {
                val current = _state.value.party ?: return@launch
                // The local session is torn down before the server is told, so the UI leaves the
                // party even when the leave call fails; runRemote logs that failure and drops it.
                stopSession()
                runRemote { PartyLeaveRequest(this@PartyRepository, current)() }
            }
        }
    }

    /**
     * Unlike leave, the local session keeps running unless the server confirms the end.
     */
    fun end() {
        scope.launch {
            mutex.withLock {
                val current = _state.value.party ?: return@launch
                val snapshot = runRemote { PartyEndRequest(this@PartyRepository, current)() } ?: return@launch
                // A failed call returns early above, and a snapshot carrying an error also leaves
                // the session as it is.
                if (snapshot.error == null) stopSession()
            }
        }
    }

    fun removeMember(memberId: String) {
        scope.launch {
            val current = _state.value.party ?: return@launch
            // The server decides whether this member may remove others; its answer goes through
            // applySnapshot like any other snapshot.
            val snapshot = runRemote {
                PartyMemberRemoveRequest(this@PartyRepository, current, memberId)()
            } ?: return@launch
            applySnapshot(snapshot)
        }
    }

    fun setHostOnly(enabled: Boolean) {
        scope.launch {
            val prior = _state.value.party ?: return@launch
            // Only the host acts, and only when the value actually changes.
            if (!prior.isHost || prior.hostOnly == enabled) return@launch
            // Applied before the request so the UI updates at once.
            updateParty { it.copy(hostOnly = enabled) }
            val changed = runRemote { hostOnlySnapshot(prior, enabled) }
            // Roll back the optimistic change when the server did not confirm it
            if (changed?.party == null) updateParty { it.copy(hostOnly = prior.hostOnly) }
            changed?.let(::applySnapshot)
        }
    }

    fun setSharing(enabled: Boolean) {
        scope.launch {
            val party = _state.value.party ?: return@launch
            if (!party.isHost || party.sharing == enabled) return@launch
            // The sharing flag lives only in local state; shareStream checks it before
            // broadcasting.
            updateParty { it.copy(sharing = enabled) }
            // Turning sharing off broadcasts a null stream, which clears the stream on guests.
            if (!enabled) sendStream(null)
        }
    }

    fun shareStream(stream: PartyStream?) {
        scope.launch {
            val party = _state.value.party ?: return@launch
            // Only a sharing host sends, and an unchanged stream is not resent.
            if (!party.isHost || !party.sharing || stream == _sharedStream.value) return@launch
            sendStream(stream)
        }
    }

    fun publishPlayback(paused: Boolean, positionMs: Long, rate: Float) {
        // The instant is taken before the launch, so time spent queued on the dispatcher still
        // counts toward the expected position instead of being lost.
        val observedAt = clock.nowMs()
        scope.launch { publish(paused, positionMs, rate, waiting = false, at = observedAt) }
    }

    fun publishMedia(media: PartyMedia, positionMs: Long) {
        scope.launch {
            val prior = _state.value.party ?: return@launch
            // Only the host changes media, and only when it differs from the current one.
            if (media == prior.media || !prior.isHost) return@launch
            val sameTitle = media.key == prior.media.key
            updateParty { it.copy(media = media) }
            // Same key: the title is unchanged and the current playback is kept. A new key starts
            // a fresh playing state at positionMs and rate 1.0, numbered one past the current seq.
            val next = if (sameTitle) _playback.value else nextPlayback(prior, false, positionMs, 1.0f, false, media.key, clock.nowMs())
                .also { _playback.value = it }
            persistJob?.cancel()
            // The server reply goes through applySnapshot, which drops it quietly on a non-fatal
            // error.
            runRemote { api.update(prior.id, deviceId(), media, next) }?.let(::applySnapshot)
        }
    }

    fun setLocalStatus(status: PartyMemberStatus, mediaKey: String?, behindMs: Long? = null) {
        scope.launch {
            val party = _state.value.party ?: return@launch
            val next = PartyPresence(party.memberId, status, mediaKey, behindMs)
            // An identical status is not broadcast again.
            if (next == localPresence) return@launch
            localPresence = next
            // A member that reports Ready is no longer ignored, so the coordinator waits for it
            // again if it later falls behind.
            if (status == PartyMemberStatus.Ready) ignoredWaiting -= party.memberId
            // Own presence is recorded locally at once; the broadcast follows in presenceLoop.
            updateParty { it.copy(presence = it.presence + (party.memberId to next)) }
            presenceJob?.cancel()
            // Runs in the session scope so it ends with the session; with no session no job is
            // started.
            presenceJob = sessionScope?.launch { presenceLoop(next) }
        }
    }

    private suspend fun start(block: suspend (PartyIdentity) -> PartySnapshot): PartyError? {
        // Both checks run before the lock, so a refused start never marks the state busy.
        if (!_available.value) return PartyError.Unavailable
        if (authManager.authState.value !is AuthState.FullAccount) return PartyError.SignInRequired

        return withContext(dispatcher) {
            mutex.withLock {
                // busy is set for the UI while the request runs and cleared in finally whatever
                // the outcome.
                _state.update { it.copy(busy = true) }
                try {
                    // Measure around the request so the offset sample's
                    // round-trip is the real network latency.
                    val clockMark = clock.mark()
                    val snapshot = block(identity())
                    // The snapshot's error string is mapped to a PartyError; a null result means
                    // the request succeeded.
                    val snapshotError = partyErrorOf(snapshot.error)
                    if (snapshotError != null) {
                        // The server reporting the feature as unavailable also hides it locally.
                        if (snapshotError == PartyError.Unavailable) _available.value = false
                        snapshotError
                    } else {
                        val party = snapshot.toActiveParty()
                            ?: return@withLock PartyError.Network
                        // Any earlier session is stopped before the new one is set up, so two
                        // channels never run at once.
                        stopSession()
                        // A fresh clock per session, seeded from this request.
                        clock.reset()
                        // Without a server time the clock keeps only its reset state until
                        // refineClock adds samples.
                        snapshot.serverTimeMs?.let { clock.addSample(it, clockMark) }
                        startSession(party, snapshot.party?.playback)
                        null
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Log.w("Party", "Watch party request failed", e)
                    PartyError.Network
                } finally {
                    _state.update { it.copy(busy = false) }
                }
            }
        }
    }

    private fun startSession(party: ActiveParty, initialPlayback: PartyPlayback?) {
        // Child of the repository scope so a repository teardown cancels a
        // session even if stopSession() never runs for it.
        val scopeJob = SupervisorJob(scope.coroutineContext[Job])
        // Shares the single-thread dispatcher, so session loops and repository code never run at
        // the same time.
        val sessionIo = CoroutineScope(dispatcher + scopeJob)
        val partyChannel = PartyChannel(realtime, party.id, party.memberId)
        sessionScope = sessionIo
        sessionJob = scopeJob
        channel = partyChannel
        // Per-session bookkeeping is cleared so nothing from a prior party leaks into this one.
        localPresence = null
        ignoredWaiting.clear()
        waitStartedAt = null
        resumedAt = null
        // Drop a leftover playback whose media doesn't match this party.
        _playback.value = initialPlayback?.takeIf {
            it.mediaKey == null || it.mediaKey == party.media.key
        }
        // A fresh state also clears busy and any presence left from a prior party.
        _state.value = PartyUiState(party)

        sessionIo.launch {
            // Runs the channel in its own child so the loops below start without waiting for the
            // connection.
            startSessionChannel(partyChannel, sessionIo)
        }
        sessionIo.launch { heartbeatLoop() }
        sessionIo.launch { refineClock() }
        sessionIo.launch { coordinatorLoop() }
    }

    internal suspend fun stopSession() {
        // The session job is cancelled first so its loops and any pending presence send stop
        // before the channel closes.
        sessionJob?.cancel()
        sessionJob = null
        sessionScope = null
        persistJob?.cancel()
        persistJob = null
        // No cancel is needed here, since the presence job was a child of the session job
        // cancelled above.
        presenceJob = null
        channel?.close()
        channel = null
        localPresence = null
        _playback.value = null
        _sharedStream.value = null
        _state.value = PartyUiState()
    }

    /** End the session and surface [event] to the shell. */
    private fun finish(event: PartyEvent) {
        // The party id is taken now and checked again under the lock, so a finish queued behind a
        // new start cannot end the newer session.
        val senderId = _state.value.party?.id ?: return
        scope.launch {
            mutex.withLock {
                if (_state.value.party?.id == senderId) {
                    stopSession()
                    // The event goes out only when this call actually ended the party.
                    _events.tryEmit(event)
                }
            }
        }
    }

    /** Connection lost or restored. On loss keep only our own presence entry and mark the party
     *  disconnected; on restore re-publish presence, status, playback and, on the host while
     *  sharing, the shared stream, then request the current state. */
    internal suspend fun onConnection(connected: Boolean) {
        // On loss, other members' presence is dropped because it can no longer be kept current.
        if (!connected) {
            updateParty {
                it.copy(
                    presence = it.presence.filterKeys { id -> id == it.memberId },
                    connected = false,
                )
            }
            return
        }
        updateParty { it.copy(connected = true) }
        val party = _state.value.party ?: return
        // Falls back to a bare presence when this member has not set a status yet.
        val pres = ownPresence(party)
        val presencePayload = encodePresence(pres)
        // Each send is wrapped separately so one failure does not skip the rest.
        runCatching { channel?.track(presencePayload) }
        runCatching { channel?.send("status", presencePayload) }
        _playback.value?.let { runCatching { channel?.send("state", encodePlayback(it)) } }
        if (party.isHost && party.sharing) {
            _sharedStream.value?.let { s -> sendStream(s) }
        }
        // Asks the others to resend their status and playback, which rebuilds the presence dropped
        // on loss.
        requestState(party)
    }

// This file is an excerpt of PartyRepository. It holds the handling of incoming party
// messages and presence changes, with the fields of the class.
// Members used here but declared in other parts of the class:
//   val state: StateFlow<PartyUiState>
//   private fun finish(event: PartyEvent)
//   private suspend fun requestState(party: ActiveParty)
//   private fun applyStatus(status: PartyPresence)
//   private fun ownPresence(party: ActiveParty): PartyPresence
//   private fun onMemberLeft(memberId: String?, reason: String?, newHostId: String?)
//   private suspend fun refreshMembers(announceMemberId: String)
//   private fun applyMedia(media: PartyMedia, playback: PartyPlayback?)
//   private fun accept(candidate: PartyPlayback)
//   private fun updateParty(transform: (ActiveParty) -> ActiveParty)
//   private suspend fun sendStream(stream: PartyStream)
//   private fun encodePlayback(playback: PartyPlayback): JsonObject
//   internal fun encodePresence(presence: PartyPresence): JsonObject
//   private fun <T> decode(element: JsonElement, serializer: KSerializer<T>): T?
//   private fun JsonObject.string(key: String): String
    internal suspend fun onMessage(event: String, payload: JsonObject) {
        // Messages that arrive while no party is active are ignored.
        val party = _state.value.party ?: return
        when (event) {
            "media" -> {
                // A missing or undecodable media field drops the whole message.
                val media = payload["media"]?.let { decode(it, PartyMedia.serializer()) } ?: return
                // An explicit JSON null playback is passed on as null rather than decoded.
                val playback = payload["playback"]
                    ?.takeIf { it !is JsonNull }
                    ?.let { decode(it, PartyPlayback.serializer()) }
                applyMedia(media, playback)
            }

            "state" -> {
                // For "state" the whole payload is the playback, and accept decides whether it
                // replaces the current one.
                val incoming = decode(payload, PartyPlayback.serializer()) ?: return
                accept(incoming)
            }

            "status" -> decode(payload, PartyPresence.serializer())?.let(::applyStatus)

            "control" -> {
                // A missing or non-boolean flag ignores the message.
                val hostOnly = (payload["host_only"] as? JsonPrimitive)?.booleanOrNull ?: return
                if (party.hostOnly == hostOnly) return
                updateParty { it.copy(hostOnly = hostOnly) }
                // Only guests hear about the change; the host made it.
                if (!party.isHost) _events.tryEmit(PartyEvent.ControlChanged(hostOnly))
            }

            "ended" -> {
                // A party ended because the feature was disabled marks it unavailable.
                if (payload.string("reason") == "disabled") {
                    _available.value = false
                }
                finish(PartyEvent.Ended)
            }

            "member_joined" -> refreshMembers(announceMemberId = payload.string("member_id"))

            "member_left" -> onMemberLeft(
                memberId = payload.string("member_id"),
                reason = payload.string("reason"),
                newHostId = payload.string("host_member_id")
            )

            "stream" -> {
                // Guests only take the stream shared by the host.
                if (party.isHost ||
                    payload.string("member_id") != party.hostMemberId
                ) return
                // A stream that cannot be shared is dropped.
                val stream = payload["stream"]
                    ?.takeIf { it !is JsonNull }
                    ?.let { decode(it, PartyStream.serializer()) }
                    ?.takeIf { isShareableStreamUrl(it.url) }
                // A missing, null, undecodable or non-shareable stream leaves null, which clears
                // the guest's shared stream.
                _sharedStream.value = stream
            }

            "state_request" -> {
                // A request carrying this member's own id is not answered.
                if (payload.string("member_id") == party.memberId) return
                runCatching {
                    channel?.send("status", encodePresence(ownPresence(party)))
                }

                // A sharing host also resends the shared stream, then the playback state.
                if (party.isHost && party.sharing) _sharedStream.value?.let { sendStream(it) }
                // Without a playback there is nothing more to resend.
                val current = _playback.value ?: return
                runCatching { channel?.send("state", encodePlayback(current)) }
            }
        }
    }

    /**
     * Applies a presence batch of joins and leaves to the party. Members that left ask for
     * the party state again.
     */
    internal fun onPresence(joins: Map<String, Presence>, leaves: Map<String, Presence>) {
        val party = _state.value.party ?: return

        // Members that left and did not join again in the same batch.
        val leavers = leaves.keys.filter { it != party.memberId && !joins.containsKey(it) }

        val presence = party.presence.toMutableMap().apply {
            keys.removeAll(leavers.toSet())
        }

        for ((key, entry) in joins) {
            if (key == party.memberId) continue
            // Keep the record we already hold for a still-present member.
            if (!presence.containsKey(key)) {
                // An undecodable presence state still registers the member with a bare presence.
                val value = decode(entry.state, PartyPresence.serializer()) ?: PartyPresence(key)
                // The presence key is taken as the member id, whatever the payload said.
                presence[key] = value.copy(memberId = key)
                if (value.status == PartyMemberStatus.Ready) ignoredWaiting.remove(key)
            }
        }

        updateParty { it.copy(presence = presence) }

        if (leavers.isNotEmpty()) {
            // A member leaving can mean missed updates, so the current state is requested from
            // those still present.
            sessionScope?.launch { requestState(party) }
        }
    }

    private suspend fun requestState(party: ActiveParty) {
        runCatching {
            // Send failures are swallowed; the next heartbeat or request can recover.
            channel?.send("state_request", buildJsonObject { put("member_id", party.memberId) })
        }
    }

    private fun applyStatus(status: PartyPresence) {
        val current = _state.value.party ?: return
        // Echoes of this member's own status are ignored; setLocalStatus already recorded it.
        if (status.memberId == current.memberId) return
        if (status.status == PartyMemberStatus.Ready) ignoredWaiting.remove(status.memberId)
        // The newer status replaces any earlier entry for that member.
        updateParty { it.copy(presence = it.presence + (status.memberId to status)) }
    }

    private fun ownPresence(party: ActiveParty): PartyPresence =
        localPresence ?: PartyPresence(memberId = party.memberId)

    private fun onMemberLeft(memberId: String?, reason: String?, newHostId: String?) {
        val current = _state.value.party ?: return
        if (memberId == null) return
        // This member being removed from the party ends it; any other reason for its own departure
        // tries a rejoin first.
        if (memberId == current.memberId) {
            if (reason == "removed") finish(PartyEvent.Removed) else rejoinOrFinish()
            return
        }
        // The name is read before the member is dropped from the list below.
        val name = current.member(memberId)?.displayName
        if (memberId == current.hostMemberId) {
            // Host is gone: drop its shared stream.
            _sharedStream.value = null
        }
        updateParty {
            it.copy(
                hostMemberId = newHostId ?: it.hostMemberId,
                members = it.members.filterNot { member -> member.id == memberId },
                presence = it.presence - memberId,
            )
        }
        ignoredWaiting.remove(memberId)
        // Only members known by name raise an event.
        if (name != null) _events.tryEmit(PartyEvent.MemberLeft(name))
    }

    private suspend fun refreshMembers(announceMemberId: String?) {
        val current = _state.value.party ?: return
        // The heartbeat reply supplies the current member list, so it also serves as a refresh.
        val snapshot = runRemote { api.heartbeat(current.id, deviceId()) } ?: return
        applySnapshot(snapshot)
        // The name is read after applying the snapshot so the new member is already in the list.
        val name = _state.value.party?.member(announceMemberId)?.displayName
        if (announceMemberId != null && announceMemberId != current.memberId && name != null) {
            _events.tryEmit(PartyEvent.MemberJoined(name))
        }
    }

    private fun applySnapshot(snapshot: PartySnapshot) {
        when {
            // The server no longer lists this device as a member, so a rejoin is attempted.
            snapshot.error == "not_member" -> rejoinOrFinish()
            snapshot.error == "party_ended" -> finish(PartyEvent.Ended)
            // Any other error leaves the state untouched.
            snapshot.error != null -> {}
            snapshot.party != null -> {
                val serverParty = snapshot.party
                // Presence is pruned to the returned members so departed members do not linger.
                val members = snapshot.members.withSafeAvatars()
                updateParty {
                    it.copy(
                        hostMemberId = serverParty.hostMemberId,
                        members = members,
                        presence = it.presence.filterKeys { id -> members.any { member -> member.id == id } },
                        maxMembers = serverParty.maxMembers,
                        hostOnly = serverParty.hostOnly,
                    )
                }
                // A media change goes through applyMedia so playback, shared stream and waits
                // reset for it.
                if (serverParty.media.key != _state.value.party?.media?.key) {
                    applyMedia(serverParty.media, serverParty.playback)
                }
                // accept then keeps the playback only if it is newer than the current one.
                serverParty.playback?.let(::accept)
            }
        }
    }

    private fun applyMedia(media: PartyMedia, playback: PartyPlayback?) {
        val current = _state.value.party ?: return
        val sameMedia = media.key == current.media.key
        updateParty { it.copy(media = media) }
        if (!sameMedia) {
            // Example: new key "b" keeps a playback tagged "b" or untagged, and clears one tagged
            // "a".
            _playback.value = playback?.takeIf { it.mediaKey == null || it.mediaKey == media.key }
            // Only drop the shared stream if it belongs to other media.
            if (_sharedStream.value?.mediaKey != media.key) _sharedStream.value = null
            // Waiting members and the wait timer belong to the old media, so both reset.
            ignoredWaiting.clear()
            waitStartedAt = null
            _events.tryEmit(PartyEvent.MediaChanged(media))
        } else if (playback != null) {
            accept(playback)
        }
    }

    private fun accept(candidate: PartyPlayback) {
        val current = _state.value.party ?: return
        // A playback for other media is dropped.
        if (candidate.mediaKey != null && candidate.mediaKey != current.media.key) return
        // With hostOnly set, only the host's playback is accepted.
        if (current.hostOnly && candidate.memberId != current.hostMemberId) return
        val previous = _playback.value
        // PartySync.isNewer decides ordering, so older or repeated messages change nothing.
        if (!PartySync.isNewer(candidate, previous)) return
        // A change from paused to playing starts the resume grace.
        if (previous?.paused == true && !candidate.paused) {
            resumedAt = clock.mark()
            // Members still waiting when a waiting pause ends are ignored until they report Ready,
            // so the coordinator does not pause for them again.
            if (previous.waiting) ignoredWaiting.addAll(PartySync.waitingMemberIds(current, emptySet()))
        }
        _playback.value = candidate
        // This member's own playback raises no notice.
        if (candidate.memberId == current.memberId) return
        PartySync.actionOf(previous, candidate)?.let { action ->
            val name = current.member(candidate.memberId)?.displayName ?: return
            _notices.tryEmit(PartyNotice(name, action, candidate.positionMs, candidate.rate))
        }
    }

    /**
     * Push local playback now. [at] is the local clock instant that
     * [positionMs] described; defaults to "now".
     */
    private suspend fun publish(
        paused: Boolean,
        positionMs: Long,
        rate: Float,
        waiting: Boolean,
        at: Long = clock.nowMs(),
    ) {
        val party = _state.value.party ?: return
        // Members who may not control playback publish nothing.
        if (!party.canControl) return
        val previous = _playback.value
        val state = nextPlayback(party, paused, positionMs, rate, waiting, party.media.key, at)
        // Same resume handling as accept, applied to this member's own change.
        if (previous?.paused == true && !paused) {
            resumedAt = clock.mark()
            // Members still waiting when a waiting pause is resumed are ignored from now on.
            if (previous.waiting && !waiting) {
                ignoredWaiting += PartySync.waitingMemberIds(party, emptySet())
            }
        }
        // Any non-waiting publication ends the coordinator's wait timer.
        if (!waiting) waitStartedAt = null
        _playback.value = state
        // The state is already updated locally, so a failed send is ignored and the delayed
        // persist still runs.
        runCatching { channel?.send("state", encodePlayback(state)) }
        schedulePersist()
    }

    /**
     * Example: current seq 7 with rate 8.0 and position -200 gives seq 8, rate 4.0 and position 0;
     * a rate of 0.1 becomes 0.25.
     */
    private fun nextPlayback(
        party: ActiveParty,
        paused: Boolean,
        positionMs: Long,
        rate: Float,
        waiting: Boolean,
        mediaKey: String,
        at: Long,
    ): PartyPlayback = PartyPlayback(
        seq = (_playback.value?.seq ?: 0L) + 1L,
        memberId = party.memberId,
        paused = paused,
        positionMs = positionMs.coerceAtLeast(0L),
        rate = rate.coerceIn(0.25f, 4f),
        at = at,
        mediaKey = mediaKey,
        waiting = waiting,
    )

    private fun schedulePersist() {
        persistJob?.cancel()
        // Each call restarts the delay, so three publishes 0.5 s apart persist once, 1.5 s after
        // the last, with the state current at that moment.
        persistJob = sessionScope?.launch {
            delay(PERSIST_DELAY)
            val party = _state.value.party ?: return@launch
            val playback = _playback.value ?: return@launch
            runRemote { PartyPlaybackPersistRequest(this@PartyRepository, party, playback)() }
                ?.let { applySnapshot(it) }
        }
    }

    /**
     * Publishes our presence: after sendLocalStatus's short wait (a newer status cancels this one)
     * the status is broadcast, then tracked as our presence entry.
     */
    private suspend fun presenceLoop(presence: PartyPresence) {
        // sendLocalStatus waits briefly first, so cancelling this job during that wait drops a
        // status that a newer one replaced.
        sendLocalStatus(presence)
        runCatching { channel?.track(encodePresence(presence)) }
    }

    private suspend fun heartbeatLoop() {
        while (currentScopeActive()) {
            // The first heartbeat waits a full interval, since start already applied a fresh
            // snapshot.
            delay(HEARTBEAT_INTERVAL)
            // Stops once the party is gone.
            val party = _state.value.party ?: return
            runRemote { api.heartbeat(party.id, deviceId()) }?.let { applySnapshot(it) }
        }
    }

    private suspend fun refineClock() {
        // Take a few spaced samples of the server clock; failed samples are skipped.
        repeat(4) {
            delay(CLOCK_SAMPLE_GAP)
            // Marked just before the call so the sample's round trip covers only this request.
            val mark = clock.mark()
            val serverNow = runCatching { api.clock() }.getOrNull() ?: return@repeat
            clock.addSample(serverNow, mark)
        }
    }

 private fun currentScopeActive(): Boolean {
 // sessionScope is null after stopSession, which ends the loops that check it.
 val s = sessionScope
 return s != null && s.isActive
 }

 private fun updateParty(transform: (ActiveParty) -> ActiveParty) {
 // Does nothing when no party is active.
 _state.update { state -> state.party?.let { state.copy(party = transform(it)) } ?: state }
 }

 // While this member coordinates, pauses playback for members still loading and
 // resumes once they are ready or the wait limit has passed.
 private suspend fun coordinatorLoop() {
 if (!currentScopeActive()) return
 delay(COORDINATOR_TICK)
 while (true) {
 val party = _state.value.party ?: return
 if (party.connected) {
 // Only the member PartySync picks as coordinator acts.
 if (PartySync.coordinatorId(party) == party.memberId) {
 val p = _playback.value
 // A playback for other media is not coordinated.
 if (p != null && (p.mediaKey == null || p.mediaKey == party.media.key)) {
 // Members already ignored are left out of the waiting set.
 val waiting = PartySync.waitingMemberIds(party, ignoredWaiting)
 if (!p.paused) {
 // Pauses are held off for 3 s after a resume, so members catching up after it do not trigger a
 // new pause.
 val inGrace = resumedAt?.let { it.elapsedNow() <= RESUME_GRACE } == true
 if (waiting.isNotEmpty() && !inGrace) {
 // Example: playing, member B still loading and not ignored, 5 s since the last resume: playback
 // pauses at its expected position with waiting set and the timer starts.
 val pauseAt = PartySync.expectedPositionMs(p, clock.nowMs())
 publish(true, pauseAt, p.rate, true)
 waitStartedAt = clock.mark()
 }
 } else if (p.waiting) {
 // The timer starts lazily when this member finds a waiting pause it did not start, such as after
 // becoming coordinator.
 val started = waitStartedAt ?: clock.mark().also { waitStartedAt = it }
 // Resumes when nobody is waiting, or once 15 s have passed even if someone still is.
 if (waiting.isEmpty() || started.elapsedNow() > WAIT_LIMIT) {
 // Members still waiting at resume are ignored until they report Ready.
 ignoredWaiting.addAll(waiting)
 publish(false, p.positionMs, p.rate, false)
 }
 }
 }
 } else {
 // A member that is not coordinator keeps no timer, so a later takeover starts a fresh wait.
 waitStartedAt = null
 }
 }
 if (!currentScopeActive()) return
 delay(COORDINATOR_TICK)
 }
 }

 private fun rejoinOrFinish() {
 val current = _state.value.party ?: return
 // Only one rejoin runs at a time.
 if (rejoining) return
 rejoining = true
 scope.launch {
 try {
 mutex.withLock {
 // Skips the rejoin when another party has replaced this one in the meantime.
 if (_state.value.party?.id != current.id) return@withLock
 val snapshot = runRemote { PartyRejoinRequest(this@PartyRepository, current)() }
 // A failed call or any error counts as no fresh party.
 val fresh = snapshot?.takeIf { it.error == null }?.toActiveParty()
 if (fresh == null) {
 stopSession()
 // A "removed" error reports removal; every other failure reports the party as ended.
 _events.tryEmit(if (snapshot?.error == "removed") PartyEvent.Removed else PartyEvent.Ended)
 } else if (fresh.memberId == current.memberId) {
 // The same member id keeps the session running and only refreshes host and members.
 updateParty { it.copy(hostMemberId = fresh.hostMemberId, members = fresh.members) }
 } else {
 val carried = _playback.value
 val presence = localPresence
 stopSession()
 // A new member id needs a new channel, so the session restarts and carries the current playback
 // over.
 startSession(fresh, carried)
 // The player sends its status only when it changes: the new member id gets the last one now.
 presence?.let { setLocalStatus(it.status, it.mediaKey, it.behindMs) }
 }
 }
 } finally {
 // Cleared in finally so a failed or cancelled rejoin does not block later ones.
 rejoining = false
 }
 }
 }

    /**
     * Returns null on any failure so callers can stop with ?: return; cancellation is rethrown so
     * scopes still shut down.
     */
    private suspend fun <T> runRemote(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Log.w("Party", "Watch party call failed", t)
        null
    }

    // -- Identity & encoding --

    internal suspend fun identity(): PartyIdentity {
        // The display name is trimmed, cut to 40 characters and replaced by a fixed default when
        // blank. The avatar URL is kept only if it uses https and is at most 512 characters, and
        // the color only if it matches COLOR_PATTERN.
        val profile = profileManager.getActiveProfile()
        return PartyIdentity(
            deviceId = deviceId(),
            displayName = profile?.name?.trim()?.takeIf { it.isNotEmpty() }?.take(40) ?: "Sysalin",
            avatarUrl = profile?.let { avatarRepository.shareableImageUrl(it) }
                ?.takeIf { it.startsWith("https://") && it.length <= 512 },
            avatarColor = profile?.avatarColorHex?.takeIf { COLOR_PATTERN.matches(it) },
            profileIndex = profile?.id,
        )
    }

    /**
     * The sync client id identifies this device in every party call.
     */
    internal fun deviceId(): String = syncClientIdentity.currentClientId()

    private suspend fun sendStream(stream: PartyStream?) {
        val party = _state.value.party ?: return
        // Set locally before sending, so the host's view changes even when the send fails.
        _sharedStream.value = stream
        // A null stream is sent as JSON null, which clears the stream on guests.
        val encoded = stream?.let { PartyApi.json.encodeToJsonElement(PartyStream.serializer(), it) }
            ?: JsonNull
        // Send failures are ignored; the shared stream is already updated locally.
        runCatching {
            channel?.send(
                "stream",
                buildJsonObject {
                    put("member_id", party.memberId)
                    put("stream", encoded)
                },
            )
        }
    }

    private fun encodePlayback(playback: PartyPlayback): JsonObject =
        PartyApi.json.encodeToJsonElement(PartyPlayback.serializer(), playback).jsonObject

    internal fun encodePresence(presence: PartyPresence): JsonObject =
        PartyApi.json.encodeToJsonElement(PartyPresence.serializer(), presence).jsonObject

    /**
     * Any decoding failure becomes null, so malformed messages are dropped rather than thrown.
     */
    private fun <T> decode(element: JsonElement, serializer: KSerializer<T>): T? = try {
        PartyApi.json.decodeFromJsonElement(serializer, element)
    } catch (e: Throwable) {
        null
    }

    /** Drops avatar URLs that don't point into our own storage. */
    private fun List<PartyMember>.withSafeAvatars(): List<PartyMember> =
        map { member ->
            member.copy(
                avatarUrl = member.avatarUrl?.takeIf { it.startsWith(storageUrl) },
            )
        }

    /**
     * Returns null for a missing key, a non-primitive value or a JSON null.
     */
    private fun JsonObject.string(key: String): String? =
        (this[key] as? JsonPrimitive)?.contentOrNull

    private fun PartySnapshot.toActiveParty(): ActiveParty? {
        // A snapshot needs both the party and this member's id to become an active party.
        val p = party ?: return null
        val myId = memberId ?: return null
        // Presence starts empty and fills from the channel. The invite link uses the app's own
        // link scheme on custom servers and a web link otherwise.
        return ActiveParty(
            p.id,
            p.code,
            myId,
            p.hostMemberId,
            members.withSafeAvatars(),
            emptyMap(),
            p.media,
            p.maxMembers,
            false,
            p.hostOnly,
            inviteLink = if (serverConfiguration.isCustom()) {
                "sysalin://party/${p.code}"
            } else {
                "https://party.example/party/${p.code}"
            },
        )
    }

    private companion object {
        const val CLOCK_SAMPLES = 4
        const val DEFAULT_NAME = "Sysalin"
        const val TAG = "Party"
        /**
         * Matches exactly "#" and six hex digits: "#1A2B3C" passes, "#ABC" does not.
         */
        val COLOR_PATTERN = Regex("^#[0-9A-Fa-f]{6}$")
        /**
         * Heartbeats run every 2 minutes, persists wait 1.5 s, the coordinator checks every 0.5 s,
         * resumes get 3 s of grace, waits end after 15 s and clock samples are 0.4 s apart.
         */
        val HEARTBEAT_INTERVAL = 2.minutes
        val PERSIST_DELAY = 1.5.seconds
        val COORDINATOR_TICK = 0.5.seconds
        val RESUME_GRACE = 3.seconds
        val WAIT_LIMIT = 15.seconds
        val CLOCK_SAMPLE_GAP = 0.4.seconds
    }
}
