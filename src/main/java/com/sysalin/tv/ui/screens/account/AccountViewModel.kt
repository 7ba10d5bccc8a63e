/*
 * Keeps the account screen's state in one StateFlow and runs a TV sign-in by QR code. Auth state
 * changes go through AuthStateCollector, which clears or keeps the per-account fields; for a full
 * account it then starts counting local data and building the profile overview. Profile list
 * changes go through ProfileNamesCollector, which refreshes names and colours in an overview that
 * already exists. The QR sign-in starts a backend session with a random nonce and polls until
 * approval or expiry. It then exchanges the code and nonce for a user session and imports that
 * session into the Supabase auth client.
 */
package com.sysalin.tv.ui.screens.account

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.logging.rawForLog
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.AddonSyncService
import com.sysalin.tv.core.sync.LibrarySyncService
import com.sysalin.tv.core.sync.PluginSyncService
import com.sysalin.tv.core.sync.ProfileSettingsSyncService
import com.sysalin.tv.core.sync.ProviderCredentialSyncService
import com.sysalin.tv.core.sync.WatchProgressSyncService
import com.sysalin.tv.core.sync.WatchedItemsSyncService
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.remote.supabase.TvLoginStartResult
import com.sysalin.tv.data.repository.AuthDiagnosticReportRepository
import com.sysalin.tv.data.repository.LibraryRepositoryImpl
import com.sysalin.tv.data.repository.SyncRepositoryImpl
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.ServerConfiguration
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.postgrest.Postgrest
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private const val TAG = "AccountViewModel"

/**
 * Paths appended to the backend URL by qrPost. The first two are RPC calls through the REST API,
 * and the third exchanges an approved code for a session.
 */
private const val QR_ENDPOINT_START = "/rest/v1/rpc/start_device_login_session"

private const val QR_ENDPOINT_POLL = "/rest/v1/rpc/poll_tv_login_session"

private const val QR_ENDPOINT_EXCHANGE = "/functions/v1/tv-logins-exchange"

/**
 * Shared by every AccountViewModel in the process. Each start takes the next number, so the first
 * attempt logs as #1 and all lines of one attempt can be matched.
 */
private val qrLoginTraceCounter = AtomicLong(0)

/**
 * Backend answers may carry fields that TvLoginStartResult or UserSession don't declare; without
 * ignoreUnknownKeys decoding would throw and the sign-in would end as Failed.
 */
private val qrLoginJson = Json { ignoreUnknownKeys = true }

/**
 * The when has no else branch, so a new AuthState subtype must be named here before this compiles.
 */
private fun AuthState.nameForLog(): String {
    return when (this) {
        is AuthState.Loading -> "Loading"
        is AuthState.SignedOut -> "SignedOut"
        is AuthState.FullAccount -> "FullAccount(${rawForLog(userId)})"
    }
}

/**
 * Trims the text, then parses an ISO-8601 timestamp that carries an offset into UTC epoch
 * milliseconds. Malformed or offset-less text gives null instead of throwing, and runQrLogin
 * treats null as no known expiry.
 */
private fun parseTimestampMillis(value: String): Long? {
    return runCatching {
        OffsetDateTime.parse(value.trim()).toInstant().toEpochMilli()
    }.getOrNull()
}

/** What this device holds for the signed-in account, as the account screen counts it. */
data class ConnectedStats(
    val addons: Int,
    val pluginRepositories: Int,
    val watchProgress: Int,
    val watchedItems: Int,
)

/** One profile in the sync overview. */
data class ProfileSyncStat(
    val profileId: Int,
    val name: String,
    val avatarColorHex: String?,
)

/**
 * One entry per device profile, built by loadSyncOverview and renamed by ProfileNamesCollector.
 */
data class SyncOverview(val perProfile: List<ProfileSyncStat>)

/** Where a TV sign-in stands: [Waiting] for the phone, or ended without an account. */
enum class QrLoginStatus { Starting, Waiting, Expired, Failed }

/** A TV sign-in: the code the phone confirms and the QR of the page where it does. */
data class QrLoginState(
    val status: QrLoginStatus = QrLoginStatus.Starting,
    val code: String? = null,
    val qr: Bitmap? = null,
)

data class AccountUiState(
    val authState: AuthState = AuthState.Loading,
    /** The TV sign-in shown, null when none was started or it signed the account in. */
    val qrLogin: QrLoginState? = null,
    val connectedStats: ConnectedStats? = null,
    val isStatsLoading: Boolean = false,
    /** The account whose data this device syncs: the signed-in user's id. */
    val effectiveOwnerId: String? = null,
    val syncOverview: SyncOverview? = null,
)

/** The account screen: sign-in state, what the device holds for the account, and its profiles. */
@HiltViewModel
class AccountViewModel @Inject constructor(
    private val authManager: AuthManager,
    private val syncRepository: SyncRepositoryImpl,
    private val pluginSyncService: PluginSyncService,
    private val addonSyncService: AddonSyncService,
    private val watchProgressSyncService: WatchProgressSyncService,
    private val librarySyncService: LibrarySyncService,
    private val watchedItemsSyncService: WatchedItemsSyncService,
    private val profileSettingsSyncService: ProfileSettingsSyncService,
    private val providerCredentialSyncService: ProviderCredentialSyncService,
    private val pluginManager: PluginManager,
    private val addonRepository: AddonRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val libraryRepository: LibraryRepositoryImpl,
    private val watchProgressPreferences: WatchProgressPreferences,
    private val libraryPreferences: LibraryPreferences,
    private val watchedItemsPreferences: WatchedItemsPreferences,
    private val traktAuthDataStore: TraktAuthDataStore,
    private val postgrest: Postgrest,
    private val profileManager: ProfileManager,
    private val authDiagnosticReportRepository: AuthDiagnosticReportRepository,
    private val serverConfiguration: ServerConfiguration,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    // Internal so the collectors can write it. Each write goes through update, which retries its
    // lambda if another write lands first.
    internal val _uiState = MutableStateFlow(AccountUiState())
    val uiState: StateFlow<AccountUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            authManager.authState.collect { state ->
                Log.d(TAG, "auth state ${state.nameForLog()}")
                // The collector holds only the ViewModel reference, so a fresh instance per
                // emission behaves like one reused collector.
                AuthStateCollector(this@AccountViewModel).emit(state)
            }
        }
        // Profile changes only rename entries of an existing overview; lists that arrive before
        // loadSyncOverview has run are dropped.
        viewModelScope.launch { profileManager.profiles.collect(ProfileNamesCollector(this@AccountViewModel)) }
    }

    // Null for every state except FullAccount. This runs after the collector's update, which kept
    // the old owner for a full account.
    internal fun updateEffectiveOwnerId(state: AuthState) {
        val ownerId = (state as? AuthState.FullAccount)?.userId
        _uiState.update { it.copy(effectiveOwnerId = ownerId) }
    }

    /** Counts what this device keeps for the account. */
    internal fun loadConnectedStats() {
        // Set before launching, so the screen shows loading at once.
        _uiState.update { it.copy(isStatsLoading = true) }
        viewModelScope.launch {
            // Each count takes only the first value of its flow. Later changes show only when this
            // runs again.
            val stats = try {
                ConnectedStats(
                    addons = addonRepository.getInstalledAddons().first().size,
                    pluginRepositories = pluginManager.repositories.first().size,
                    watchProgress = watchProgressRepository.allProgressFlow.first().size,
                    watchedItems = watchedItemsPreferences.allItems.first().size,
                )
            } catch (e: CancellationException) {
                // Rethrown so cancellation of viewModelScope ends the coroutine instead of being
                // logged and written as null stats.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "connected stats failed", e)
                // A failure in any one count gives null for all four, and loading still ends
                // below.
                null
            }
            _uiState.update {
                // A result that arrives after sign-out is dropped; AuthStateCollector has already
                // cleared the stats and the flag.
                if (it.authState is AuthState.FullAccount) it.copy(connectedStats = stats, isStatsLoading = false) else it
            }
        }
    }

    /** The profiles the account syncs; names and colours follow the device's profiles. */
    internal fun loadSyncOverview() {
        viewModelScope.launch {
            // A snapshot of the profiles; ProfileNamesCollector applies later renames.
            val profiles = profileManager.profiles.first()
            _uiState.update {
                it.copy(syncOverview = SyncOverview(profiles.map { p -> ProfileSyncStat(p.id, p.name, p.avatarColorHex) }))
            }
        }
    }

    private var qrLoginJob: Job? = null

    /**
     * Starts a TV sign-in on the configured backend: shows its code and QR, polls until a phone
     * approves it or it expires, then signs the account in with the session it is exchanged for.
     * A new start replaces the running one.
     */
    fun startQrLogin() {
        // The old job's catch rethrows cancellation, so it never reaches its final update and
        // can't overwrite the new state.
        qrLoginJob?.cancel()
        val trace = qrLoginTraceCounter.incrementAndGet()
        // Shows Starting with no code or QR straight away, before any network call.
        _uiState.update { it.copy(qrLogin = QrLoginState()) }
        qrLoginJob = viewModelScope.launch {
            val ended = try {
                runQrLogin(trace)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "qr login #$trace failed", e)
                QrLoginStatus.Failed
            }
            // An ended sign-in keeps no code or QR that could still be scanned.
            _uiState.update { it.copy(qrLogin = ended?.let { status -> QrLoginState(status) }) }
        }
    }

    /** Signs the account out on this device. */
    fun signOut() {
        viewModelScope.launch { authManager.signOut() }
    }

    /** Null once the account is signed in, else how the sign-in ended. */
    private suspend fun runQrLogin(trace: Long): QrLoginStatus? {
        // The TV's secret for this sign-in: the code alone (shown on screen) can't be exchanged.
        val nonce = UUID.randomUUID().toString()
        val start = qrLoginJson.decodeFromString<TvLoginStartResult>(
            qrPost(QR_ENDPOINT_START, buildJsonObject { put("p_device_nonce", nonce) })
        )
        // When this is null, the loop below ends only when the server answers approved or expired.
        val expiresAt = parseTimestampMillis(start.expiresAt)
        Log.d(TAG, "qr login #$trace started, expires ${start.expiresAt}")
        _uiState.update {
            // A QR that fails to render leaves the code shown with qr null.
            it.copy(qrLogin = QrLoginState(QrLoginStatus.Waiting, start.code, qrBitmap(start).getOrNull()))
        }
        while (true) {
            // Checked before each wait, so one poll can fall after expiry. With expiry 5 s away
            // and a 3 s interval, checks run at 0 and 3 s, polls at 3 and 6 s, and the check at 6
            // s returns Expired unless that poll approved.
            if (expiresAt != null && System.currentTimeMillis() >= expiresAt) return QrLoginStatus.Expired
            delay(start.pollIntervalSeconds * 1_000L)
            val poll = qrLoginJson.parseToJsonElement(
                qrPost(QR_ENDPOINT_POLL, buildJsonObject {
                    put("p_code", start.code)
                    put("p_device_nonce", nonce)
                })
            ).jsonObject
            // Any other status, or a missing field, keeps polling.
            when (poll["status"]?.jsonPrimitive?.content) {
                "approved" -> break
                "expired" -> return QrLoginStatus.Expired
            }
        }
        // The exchange takes the code and nonce under keys without the p_ prefix the RPC calls
        // use, and answers with a session.
        val session = qrLoginJson.decodeFromString<UserSession>(
            qrPost(QR_ENDPOINT_EXCHANGE, buildJsonObject {
                put("code", start.code)
                put("device_nonce", nonce)
            })
        )
        // From here the Supabase client holds the session for the account.
        postgrest.supabaseClient.auth.importSession(session)
        Log.d(TAG, "qr login #$trace signed in")
        return null
    }

    /** POSTs [body] to [endpoint] of the backend; gives the answer's text. */
    private suspend fun qrPost(endpoint: String, body: JsonObject): String {
        // Trimming keeps a backendUrl that ends in "/" from producing a double slash before the
        // path.
        val response = postgrest.supabaseClient.httpClient.post(serverConfiguration.backendUrl.trimEnd('/') + endpoint) {
            // Sends the anon key, because no user session exists yet during sign-in.
            header(HttpHeaders.Authorization, "Bearer ${serverConfiguration.anonKey}")
            contentType(ContentType.Application.Json)
            setBody(body.toString())
        }
        val text = response.bodyAsText()
        // The body is read first so the error carries it. A non-2xx status throws IOException,
        // which startQrLogin turns into Failed.
        if (!response.status.isSuccess()) throw IOException("$endpoint: ${response.status} $text")
        return text
    }
}
