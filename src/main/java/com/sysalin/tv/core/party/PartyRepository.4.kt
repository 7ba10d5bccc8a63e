package com.sysalin.tv.core.party

import android.util.Log
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.domain.model.AuthState
import io.github.jan.supabase.realtime.Realtime
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.TimeMark
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coordinates the watch-party lifecycle: syncs the playback clock and runs
 * the realtime session. Party control requires a full (non guest) account.
 */
@Singleton
class PartyRepository @Inject constructor(
    private val realtime: Realtime,
    private val authManager: AuthManager,
) {
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val mutex = Mutex()

    private val clock = PartyClock()

    private val _uiState = MutableStateFlow(PartyUiState())
    private val _playback = MutableStateFlow<PartyPlayback?>(null)
    private val _serverAvailable = MutableStateFlow(true)
    private val ignoredWaiting = mutableSetOf<String>()

    private var sessionJob: Job? = null
    private var sessionScope: CoroutineScope? = null
    private var channel: PartyChannel? = null
    private var localPresence: PartyPresence? = null
    private var waitStartedAt: TimeMark? = null
    private var resumedAt: TimeMark? = null

    private suspend fun start(block: suspend (PartyIdentity) -> PartySnapshot): PartyError? {
        if (!_serverAvailable.value) return PartyError.Unavailable
        if (authManager.authState.value !is AuthState.FullAccount) return PartyError.SignInRequired

        return withContext(dispatcher) {
            // Holding the mutex keeps concurrent starts from interleaving session teardown and
            // setup.
            mutex.withLock {
                _uiState.update { it.copy(isBusy = true) }
                try {
                    // Measure around the request so the offset sample's
                    // round-trip is the real network latency.
                    val clockMark = clock.mark()
                    val snapshot = block(identity())
                    val snapshotError = partyErrorOf(snapshot.error)
                    if (snapshotError != null) {
                        // Latching unavailability makes later starts return Unavailable at once,
                        // before any auth check or request.
                        if (snapshotError == PartyError.Unavailable) _serverAvailable.value = false
                        snapshotError
                    } else {
                        val party = snapshot.toActiveParty()
                            ?: return@withLock PartyError.Network
                        // The previous session is cancelled before the shared clock is reset, so
                        // it gets no samples from the new one.
                        stopSession()
                        // A fresh clock per session, seeded from this request.
                        clock.reset()
                        // Without a server time the clock starts with no samples.
                        snapshot.serverTimeMs?.let { clock.addSample(it, clockMark) }
                        startSession(party, snapshot.party?.playback)
                        null
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so a cancelled caller isn't reported as a network
                    // failure by the catch below.
                    throw e
                } catch (e: Throwable) {
                    Log.w("Party", "Watch party request failed", e)
                    PartyError.Network
                } finally {
                    // Busy is cleared on every exit, including errors and cancellation.
                    _uiState.update { it.copy(isBusy = false) }
                }
            }
        }
    }

    private fun startSession(party: ActiveParty, initialPlayback: PartyPlayback?) {
        // Child of the repository scope so a repository teardown cancels a
        // session even if stopSession() never runs for it.
        val scopeJob = SupervisorJob(scope.coroutineContext[Job])
        // The supervisor keeps one failing session task from cancelling the other three.
        val sessionIo = CoroutineScope(dispatcher + scopeJob)
        val partyChannel = PartyChannel(realtime, party.id, party.memberId)
        sessionScope = sessionIo
        sessionJob = scopeJob
        channel = partyChannel
        // Per-session state is cleared so nothing from the previous party carries over.
        localPresence = null
        ignoredWaiting.clear()
        waitStartedAt = null
        resumedAt = null
        // Drop a leftover playback whose media doesn't match this party.
        _playback.value = initialPlayback?.takeIf {
            // A playback with no media key is kept.
            it.mediaKey == null || it.mediaKey == party.media.key
        }
        _uiState.value = PartyUiState(party)

        sessionIo.launch {
            partyChannel.startSessionTasks(this@PartyRepository, sessionIo)
        }
        sessionIo.launch { heartbeatLoop() }
        sessionIo.launch { refineClock() }
        sessionIo.launch { coordinatorLoop() }
    }

}
