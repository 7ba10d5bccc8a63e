package com.sysalin.tv.core.party

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.data.remote.supabase.AvatarRepository
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.ServerConfiguration
import io.github.jan.supabase.realtime.Realtime
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@Singleton
class PartyRepository @Inject constructor(
    private val api: PartyApi,
    private val realtime: Realtime,
    private val authManager: AuthManager,
    private val profileManager: ProfileManager,
    private val avatarRepository: AvatarRepository,
    private val syncClientIdentity: SyncClientIdentity,
    private val serverConfiguration: ServerConfiguration,
) {
    /**
     * Runs at most one task at a time, so coroutines on this scope never touch the plain var
     * fields below in parallel.
     */
    private val dispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * A SupervisorJob keeps one failed child from cancelling the scope and with it the auth
     * watcher started in init.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val mutex = Mutex()
    private val clock = PartyClock()

    private val _state = MutableStateFlow(PartyUiState())
    val state = _state.asStateFlow()

    private val _playback = MutableStateFlow<PartyPlayback?>(null)
    val playback = _playback.asStateFlow()

    /**
     * With no replay, collectors that subscribe late miss earlier events. The buffer lets up to 16
     * emissions queue ahead of slow collectors.
     */
    private val _events = MutableSharedFlow<PartyEvent>(replay = 0, extraBufferCapacity = 16)
    val events = _events.asSharedFlow()

    private val _notices = MutableSharedFlow<PartyNotice>(replay = 0, extraBufferCapacity = 8)
    val notices = _notices.asSharedFlow()

    private val _sharedStream = MutableStateFlow<PartyStream?>(null)
    val sharedStream = _sharedStream.asStateFlow()

    private val _available = MutableStateFlow(serverConfiguration.capabilities.watchParty)
    val available = _available.asStateFlow()

    val canUse = combine(_available, authManager.authState) { available, auth ->
        available && auth is AuthState.Authenticated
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
            // A blank custom URL counts as absent. A failed catalog fetch falls back to an empty
            // list instead of failing the flow. mapLatest drops an in-flight fetch when the
            // profile changes.
            val url = viewing?.avatarUrl?.takeIf(String::isNotBlank)
                ?: viewing?.avatarId?.let { avatarId ->
                    val catalog = runCatching { avatarRepository.getAvatarCatalog() }
                        .getOrDefault(emptyList())
                    avatarRepository.getAvatarImageUrl(avatarId, catalog)
                }
            PartyProfile(name = name, avatarUrl = url, color = viewing?.avatarColorHex)
        }.stateIn(scope, SharingStarted.WhileSubscribed(5_000), PartyProfile("", null, null))

    /**
     * trimEnd removes every trailing slash, so a backend URL ending in "/" or "//" joins the path
     * with exactly one.
     */
    private val storageUrl =
        serverConfiguration.backendUrl.trimEnd('/') + "/storage/v1/object/"

    private var channel: PartyChannel? = null
    private var presenceJob: Job? = null
    private var persistJob: Job? = null
    private var localPresence: PartyPresence? = null
    private var sessionJob: Job? = null
    private var sessionScope: CoroutineScope? = null
    private var resumedAt: TimeMark? = null
    private var waitStartedAt: TimeMark? = null
    private var rejoining = false

    private val ignoredWaiting = mutableSetOf<String>()

    init {
        scope.launch {
            // This also fires on the first emitted value, so a party is ended when auth is not yet
            // Authenticated.
            authManager.authState.collect { auth ->
                if (auth !is AuthState.Authenticated) finish(PartyEvent.Ended)
            }
        }
    }

    /** Server-synced time in milliseconds. */
    fun nowMs(): Long = clock.nowMs()

    /** Re-checks on the server whether watch party is enabled and ends the party if it is not. */
    fun refreshAvailability() {
        scope.launch {
            // When the local configuration has watch party off, the server is never asked and
            // availability stays false.
            if (!serverConfiguration.capabilities.watchParty) return@launch
            // A null result leaves availability as it was, rather than treating an unknown answer
            // as disabled.
            val enabled = runRemote { api.featureAvailable() } ?: return@launch
            _available.value = enabled
            if (!enabled) finish(PartyEvent.Ended)
        }
    }

    private companion object {
        const val CLOCK_SAMPLES = 4
        const val DEFAULT_NAME = "Sysalin"
        const val TAG = "Party"
        /**
         * Accepts "#1A2B3C" but rejects short "#FFF" and eight-digit alpha forms.
         */
        val COLOR_PATTERN = Regex("^#[0-9A-Fa-f]{6}$")
        val HEARTBEAT_INTERVAL = 2.minutes
        val PERSIST_DELAY = 1.5.seconds
        val COORDINATOR_TICK = 0.5.seconds
        val RESUME_GRACE = 3.seconds
        val WAIT_LIMIT = 15.seconds
        val CLOCK_SAMPLE_GAP = 0.4.seconds
    }
}
