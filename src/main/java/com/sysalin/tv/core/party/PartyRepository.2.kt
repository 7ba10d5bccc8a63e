package com.sysalin.tv.core.party

import android.util.Log
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class PartyRepository(
    private val api: PartyApi,
    private val tokenStore: PartySessionTokenStore,
    private val profileStore: PartyProfileStore,
    private val runtime: PartyPlaybackRuntime,
    scope: CoroutineScope? = null,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Injection uses this constructor, so production gets a fresh scope on Dispatchers.IO; the
     * primary constructor lets a caller supply its own scope and dispatcher.
     */
    @Inject constructor(
        api: PartyApi,
        tokenStore: PartySessionTokenStore,
        profileStore: PartyProfileStore,
        runtime: PartyPlaybackRuntime
    ) : this(api, tokenStore, profileStore, runtime, null, Dispatchers.IO)

    private val dispatcher = dispatcher
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and every later leave, end
     * or removeMember.
     */
    private val scope = (scope ?: CoroutineScope(SupervisorJob() + dispatcher))
    /**
     * Held by leave and end so they run one at a time on the same current party.
     */
    private val mutex = Mutex()
    private val _state = MutableStateFlow(PartyUiState())
    val state: StateFlow<PartyUiState> = _state.asStateFlow()

    suspend fun create(media: PartyMedia): PartyError? = start { identity ->
        api.create(identity, media, null)
    }

    suspend fun join(code: String): PartyError? = start { identity ->
        api.join(code.normalizePartyCode(), identity)
    }

    suspend fun preview(code: String): PartyPreview = withContext(dispatcher) {
        // Cancellation propagates; any other failure becomes a "network" preview.
        try {
            api.preview(code.normalizePartyCode())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "Watch party preview failed", e)
            PartyPreview(error = "network")
        }
    }

    fun leave() {
        scope.launch {
            mutex.withLock {
                val current = _state.value.party ?: return@launch
                // The local session stops before the remote call, so leaving takes effect here
                // whatever the server answers.
                stopSession()
                runRemote { api.leave(current, tokenStore.get()) }
            }
        }
    }

    fun end() {
        scope.launch {
            mutex.withLock {
                val current = _state.value.party ?: return@launch
                // A null result or a snapshot with an error leaves the session running, so the
                // party only ends locally once the server accepts it.
                val snapshot = runRemote { api.end(current, tokenStore.get()) } ?: return@launch
                if (snapshot.error == null) stopSession()
            }
        }
    }

    fun removeMember(memberId: String) {
        scope.launch {
            val current = _state.value.party ?: return@launch
            val snapshot = runRemote {
                api.removeMember(current, tokenStore.get(), memberId)
            } ?: return@launch
            // The member list is replaced by the server's snapshot rather than edited locally.
            applySnapshot(snapshot)
        }
    }

    companion object {
        private const val TAG = "Party"
    }
}
