package com.sysalin.tv.ui.screens.account

import android.content.Context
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
import com.sysalin.tv.data.repository.AuthDiagnosticReportRepository
import com.sysalin.tv.data.repository.LibraryRepositoryImpl
import com.sysalin.tv.data.repository.SyncRepositoryImpl
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.ServerConfiguration
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.jan.supabase.postgrest.Postgrest
import java.time.OffsetDateTime
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "AccountViewModel"

private const val QR_ENDPOINT_START = "/rest/v1/rpc/start_device_login_session"

private const val QR_ENDPOINT_POLL = "/rest/v1/rpc/poll_tv_login_session"

private const val QR_ENDPOINT_EXCHANGE = "/functions/v1/tv-logins-exchange"

/**
 * Top-level, so one counter is shared by every view model in the process.
 */
private val qrLoginTraceCounter = AtomicLong(0)

private fun AuthState.nameForLog(): String {
    return when (this) {
        is AuthState.Loading -> "Loading"
        is AuthState.SignedOut -> "SignedOut"
        is AuthState.FullAccount -> "FullAccount(${rawForLog(userId)})"
    }
}

/**
 * Needs an explicit UTC offset. Blank, malformed or offset-less input returns null instead of
 * throwing.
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

data class SyncOverview(val perProfile: List<ProfileSyncStat>)

data class AccountUiState(
    val authState: AuthState = AuthState.Loading,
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

    internal val _uiState = MutableStateFlow(AccountUiState())
    val uiState: StateFlow<AccountUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            authManager.authState.collect { state ->
                Log.d(TAG, "auth state ${state.nameForLog()}")
                AuthStateCollector(this@AccountViewModel).emit(state)
            }
        }
        viewModelScope.launch { profileManager.profiles.collect(ProfileNamesCollector(this@AccountViewModel)) }
    }

    internal fun updateEffectiveOwnerId(state: AuthState) {
        val ownerId = (state as? AuthState.FullAccount)?.userId
        _uiState.update { it.copy(effectiveOwnerId = ownerId) }
    }

    /** Counts what this device keeps for the account. */
    internal fun loadConnectedStats() {
        _uiState.update { it.copy(isStatsLoading = true) }
        viewModelScope.launch {
            val stats = try {
                ConnectedStats(
                    addons = addonRepository.getInstalledAddons().first().size,
                    pluginRepositories = pluginManager.repositories.first().size,
                    watchProgress = watchProgressRepository.allProgressFlow.first().size,
                    watchedItems = watchedItemsPreferences.allItems.first().size,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "connected stats failed", e)
                null
            }
            _uiState.update {
                if (it.authState is AuthState.FullAccount) it.copy(connectedStats = stats, isStatsLoading = false) else it
            }
        }
    }

    /** The profiles the account syncs; names and colours follow the device's profiles. */
    internal fun loadSyncOverview() {
        viewModelScope.launch {
            val profiles = profileManager.profiles.first()
            _uiState.update {
                it.copy(syncOverview = SyncOverview(profiles.map { p -> ProfileSyncStat(p.id, p.name, p.avatarColorHex) }))
            }
        }
    }
}

