/*
 * Keeps the addon manager's screen state in one StateFlow, fed by collectors started in init that
 * mirror the installed addons, the disabled Home catalog keys and the collections. The screen's
 * actions (install, move, enable, remove) go straight to AddonRepository or the data stores, and
 * the repository's flow brings the result back into the state. In phone mode an AddonWebServer
 * reads a snapshot of the addon urls and collections through a lambda and hands each proposal to
 * onChangeProposed, which turns it into a PendingChangeUi. The change is applied only when
 * confirmPendingChange runs, and it is reported back to the phone through the server. The server
 * is stopped whenever phone mode ends or the view model is cleared.
 */
package com.sysalin.tv.ui.screens.addon

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.qr.QrCodeGenerator
import com.sysalin.tv.core.server.DeviceIpAddress
import com.sysalin.tv.core.sync.CollectionSyncService
import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService
import com.sysalin.tv.core.sync.StartupSyncService
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
import com.sysalin.tv.core.trakt.TraktPublicListSourceResolver
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.ExperienceModeDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.collectionsFromJson
import com.sysalin.tv.data.local.collectionsToJson
import com.sysalin.tv.data.repository.TrackingAddonConsentController
import com.sysalin.tv.data.repository.isTrackingAddon
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.ExperienceMode
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.kinohub.KinoHubSourceRegistry
import com.sysalin.tv.ui.screens.addon.AddonWebServer.Companion.booleanOrNull
import com.sysalin.tv.ui.screens.addon.AddonWebServer.Companion.stringOrNull
import com.sysalin.tv.ui.screens.addon.AddonWebServer.Companion.strings
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/**
 * The addon manager: installs an addon by its manifest url, reorders, turns off and removes
 * installed ones, and in "manage from phone" mode serves the list to a phone page and applies the
 * change the phone proposes once the TV user confirms it.
 */
@HiltViewModel
class AddonManagerViewModel @Inject constructor(
    internal val addonRepository: AddonRepository,
    internal val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val experienceModeDataStore: ExperienceModeDataStore,
    internal val collectionsDataStore: CollectionsDataStore,
    internal val collectionSyncService: CollectionSyncService,
    internal val homeCatalogSettingsSyncService: HomeCatalogSettingsSyncService,
    private val startupSyncService: StartupSyncService,
    private val profileManager: ProfileManager,
    private val tmdbCollectionSourceResolver: TmdbCollectionSourceResolver,
    private val traktPublicListSourceResolver: TraktPublicListSourceResolver,
    private val trackingAddonConsentController: TrackingAddonConsentController,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Internal so code elsewhere in this module can update the state; the screen only reads
     * uiState.
     */
    internal val _uiState = MutableStateFlow(AddonManagerUiState())
    val uiState: StateFlow<AddonManagerUiState> = _uiState.asStateFlow()

    /** Every profile keeps its own addon list, so no profile sees the list read-only. */
    val isReadOnly: Boolean = false

    /**
     * Starts as Loading and is shared eagerly in viewModelScope, so the mode is collected from
     * construction on; the values the collector emits into this flow replace Loading.
     */
    val experienceModeState: StateFlow<AddonExperienceModeState> =
        flow { experienceModeDataStore.experienceMode.collect(AddonExperienceModeMapCollector(this)) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, AddonExperienceModeState.Loading)

    /** The disabled Home catalog keys as last read; the phone change replaces its collection keys. */
    internal var disabledHomeCatalogKeys: List<String> = emptyList()
        /**
         * Written only by the init collector, so it always holds the data store's latest value.
         */
        private set

    /**
     * Null whenever phone mode is off; startQrMode sets it only after the server has started, and
     * stopServerInternal clears it.
     */
    internal var server: AddonWebServer? = null
        private set

    /**
     * The last collections read from CollectionsDataStore. The server's state lambda and
     * onChangeProposed read it without suspending.
     */
    private var collections: List<CollectionFolder> = emptyList()

    /**
     * The three collectors run until the view model is cleared. Only the addon list goes into
     * uiState; the other two are kept in fields.
     */
    init {
        viewModelScope.launch {
            addonRepository.getInstalledAddons().collect { addons ->
                _uiState.update { it.copy(installedAddons = addons) }
            }
        }
        viewModelScope.launch {
            layoutPreferenceDataStore.disabledHomeCatalogKeys.collect { disabledHomeCatalogKeys = it }
        }
        viewModelScope.launch {
            collectionsDataStore.collections.collect { collections = it }
        }
    }

    /**
     * Typing clears any earlier error, so an old message does not stay beside a new url.
     */
    fun onInstallUrlChange(url: String) {
        _uiState.update { it.copy(installUrl = url, error = null) }
    }

    /**
     * Installs the addon at the typed url. A tracking addon (one that reports playback or library
     * changes) waits for the user's consent through [TrackingAddonConsentController].
     */
    fun installAddon() {
        // Surrounding spaces are removed, so a url with a trailing space still matches the
        // search-service check and the fetch.
        val typed = _uiState.value.installUrl.trim()
        // isInstalling is set synchronously below, before the coroutine starts, so a second press
        // during an install returns here.
        if (typed.isEmpty() || _uiState.value.isInstalling) return
        _uiState.update { it.copy(isInstalling = true, error = null) }
        viewModelScope.launch {
            try {
                // A search service (Torznab) is registered and installed as the local server's add-on.
                val registrar = KinoHubSourceRegistry.registrar
                // The typed url is used as it is unless a registrar is present and the text looks
                // like a search service. In that case the registrar runs on the IO dispatcher, and
                // Ok becomes "<addonUrl>/manifest.json".
                val url = if (registrar == null || !KinoHubSourceRegistry.looksLikeSearchService(typed)) typed
                else when (val registered = withContext(Dispatchers.IO) { registrar(typed) }) {
                    is KinoHubSourceRegistry.Result.Ok -> "${registered.addonUrl}/manifest.json"
                    is KinoHubSourceRegistry.Result.Error -> {
                        _uiState.update { it.copy(error = registered.message) }
                        // return@launch still runs the finally block, so isInstalling is reset.
                        return@launch
                    }
                }
                when (val fetched = fetchAddonResult(url)) {
                    is NetworkResult.Success -> {
                        // A tracking addon is not added here. The call suspends until the consent
                        // request finishes, and its Boolean says whether the addon was installed.
                        val installed = if (fetched.data.isTrackingAddon()) {
                            trackingAddonConsentController.request(url, fetched.data).await()
                        } else {
                            addonRepository.addAddon(url)
                            true
                        }
                        // The field is cleared only after an install; after a declined consent the
                        // typed url stays for another try.
                        _uiState.update { it.copy(installUrl = if (installed) "" else it.installUrl) }
                    }
                    is NetworkResult.Error -> _uiState.update { it.copy(error = fetched.message) }
                    // Loading is not expected as a final fetch result and is ignored.
                    NetworkResult.Loading -> Unit
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends properly instead of showing an
                // error.
                throw e
            } catch (e: Exception) {
                // An exception with no message is shown by its class name, so the error is never
                // blank.
                _uiState.update { it.copy(error = e.message ?: e.javaClass.simpleName) }
            } finally {
                _uiState.update { it.copy(isInstalling = false) }
            }
        }
    }

    fun moveAddonUp(baseUrl: String) = move(baseUrl, -1)

    fun moveAddonDown(baseUrl: String) = move(baseUrl, 1)

    private fun move(baseUrl: String, by: Int) {
        // Positions are taken from the list on screen, which may already hold earlier moves that
        // are not stored yet.
        val urls = _uiState.value.installedAddons.map { it.baseUrl }
        val from = urls.indexOf(baseUrl)
        // Example: with [a, b, c], moving c up gives from=2 and to=1, and the list becomes [a, c,
        // b]. Moving a up gives to=-1, which is out of range, so nothing happens.
        val to = from + by
        if (from < 0 || to !in urls.indices) return
        val reordered = urls.toMutableList().apply { add(to, removeAt(from)) }
        // Shown at once; the stored order follows.
        val addons = _uiState.value.installedAddons.toMutableList().apply { add(to, removeAt(from)) }
        _uiState.update { it.copy(installedAddons = addons) }
        // The whole new url order is written. The repository's flow then sends the stored order
        // back into installedAddons.
        viewModelScope.launch { addonRepository.setAddonOrder(reordered) }
    }

    fun setAddonEnabled(baseUrl: String, enabled: Boolean) {
        // The repository flow updates the list; no optimistic change is made here.
        viewModelScope.launch { addonRepository.setAddonEnabled(baseUrl, enabled) }
    }

    fun removeAddon(baseUrl: String) {
        val urls = _uiState.value.installedAddons.map { it.baseUrl }
        // An unknown url returns without a write.
        if (baseUrl !in urls) return
        // setAddonOrder is given every current url except this one.
        viewModelScope.launch { addonRepository.setAddonOrder(urls - baseUrl) }
    }

    fun setExperienceMode(mode: ExperienceMode) {
        viewModelScope.launch { experienceModeDataStore.setExperienceMode(mode) }
    }

    /** "Continue for now" on the essential addon setup: the setup is not asked again. */
    fun skipAddonSetup() {
        // Only the flag is stored; the screen that calls this moves on itself.
        viewModelScope.launch { experienceModeDataStore.setAddonSetupSkipped(true) }
    }

    /** Starts the phone web server and shows its address (and QR code) on screen. */
    fun startQrMode() {
        // Guards against starting a second server on the same port.
        if (_uiState.value.isQrModeActive) return
        // Construction and start are wrapped together. Any failure shows an error and returns
        // before server is set, so no half-started server is kept.
        val started = runCatching {
            AddonWebServer(
                port = SERVER_PORT,
                state = { _uiState.value.installedAddons.map { it.baseUrl } to collectionsToJson(collections) },
                onChangeProposed = ::onChangeProposed,
            ).also { it.start() }
        }.getOrElse { e ->
            _uiState.update { it.copy(error = e.message ?: e.javaClass.simpleName) }
            return
        }
        server = started
        // Falls back to loopback when the device address is unknown. listeningPort is the port the
        // server actually bound.
        val url = "http://${DeviceIpAddress.get(context) ?: "127.0.0.1"}:${started.listeningPort}"
        _uiState.update {
            // The QR code encodes the same url that is shown as text, at 512 pixels.
            it.copy(isQrModeActive = true, isServerRunning = true, serverUrl = url, qrCodeBitmap = QrCodeGenerator.generate(url, 512))
        }
    }

    fun stopQrMode() {
        // The server is stopped before the state is cleared. Clearing pendingChange means no
        // dialog can confirm a change after the server is gone.
        stopServerInternal()
        _uiState.update {
            it.copy(isQrModeActive = false, isServerRunning = false, serverUrl = null, qrCodeBitmap = null, pendingChange = null)
        }
    }

    internal fun stopServerInternal() {
        // Safe to call more than once: with no server it does nothing.
        server?.stop()
        server = null
    }

    /**
     * Runs on a server thread when the phone posts a change. It compares urls by their normalized
     * form, so case, a trailing slash or /manifest.json do not count as a change.
     */
    private fun onChangeProposed(changeId: String, body: JsonObject) {
        val current = _uiState.value.installedAddons.map { it.baseUrl }
        val currentKeys = current.map(::normalizeUrlForComparison).toSet()
        val proposed = body.strings("addonUrls")
        val proposedKeys = proposed.map(::normalizeUrlForComparison).toSet()
        val collectionsJson = body.stringOrNull("collectionsJson")
        val info = PendingChangeInfo(
            changeId = changeId,
            addedUrls = proposed.filter { normalizeUrlForComparison(it) !in currentKeys },
            removedUrls = current.filter { normalizeUrlForComparison(it) !in proposedKeys },
            trackingConsentUrls = body.strings("trackingConsentUrls"),
            proposedUrls = proposed,
            collectionsChanged = collectionsJson != null && collectionsJson != collectionsToJson(collections),
            proposedCollectionsJson = collectionsJson,
            proposedDisabledCollectionKeys = body.strings("disabledCollectionKeys"),
            proposedFollowAddonsOrder = body.booleanOrNull("followAddonsOrder"),
        )
        // A new proposal replaces any earlier pendingChange in the state.
        _uiState.update { it.copy(pendingChange = PendingChangeUi(info)) }
    }

    /** Closes the consent prompt without consent; the change stays waiting. */
    fun dismissTrackingConsent() {
        // Only the resolved flag is reset; the pending change and its consent names are kept.
        _uiState.update { it.copy(pendingChange = it.pendingChange?.copy(isTrackingConsentResolved = false)) }
    }

    /** Applies the change the phone proposed; added tracking addons first need consent. */
    fun confirmPendingChange(trackingConsentGiven: Boolean = false) {
        val pending = _uiState.value.pendingChange ?: return
        // A second confirm while the change is being applied is ignored.
        if (pending.isApplying) return
        // isApplying is set before the coroutine starts, so the guard above also holds for a press
        // that comes right after this one.
        _uiState.update { it.copy(pendingChange = pending.copy(isApplying = true)) }
        viewModelScope.launch {
            try {
                // The consent flag and the proposal captured at the press are passed on, even if
                // pendingChange changes in the meantime.
                confirmPendingChangeSteps(trackingConsentGiven, pending.info)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    // The updated state's pendingChange is used, not the captured one, so a
                    // proposal that arrived meanwhile is kept. Resetting isApplying lets the user
                    // retry.
                    it.copy(error = e.message, pendingChange = it.pendingChange?.copy(isApplying = false))
                }
            }
        }
    }

    fun rejectPendingChange() {
        val pending = _uiState.value.pendingChange ?: return
        // With the server running, the phone's status poll then sees "rejected". Without a server
        // only the dialog is cleared.
        server?.rejectChange(pending.info.changeId)
        _uiState.update { it.copy(pendingChange = null) }
    }

    /**
     * Lets suspended work check, when it resumes, that its change has not been replaced or cleared
     * meanwhile.
     */
    internal fun isCurrentPendingChange(changeId: String): Boolean =
        _uiState.value.pendingChange?.info?.changeId == changeId

    /** Names of the addons among [urls] that are tracking addons (an unreachable one is left out). */
    internal suspend fun resolveTrackingConsentNames(changeId: String, urls: List<String>): List<String> {
        val fetched = fetchAddedAddons(urls)
        // If the change was replaced during the fetch, the result is dropped.
        if (!isCurrentPendingChange(changeId)) return emptyList()
        // Names keep the order of urls. A url missing from the fetched map, such as an unreachable
        // addon, is skipped.
        return urls.mapNotNull { url -> fetched[url]?.takeIf { it.isTrackingAddon() }?.displayName }
    }

    /**
     * Hero selections that belong to addons the change removes are dropped, so Home does not keep
     * a hero row whose addon is gone.
     */
    internal suspend fun applyCatalogPreferencesFromPending(pending: PendingChangeInfo, addonUrls: List<String>) {
        // Only an addon that is both in removedUrls and absent from the normalized new list counts
        // as removed, so a url the phone only re-spelled is kept.
        val kept = addonUrls.map(::normalizeUrlForComparison).toSet()
        val removedIds = _uiState.value.installedAddons
            .filter { it.baseUrl in pending.removedUrls && normalizeUrlForComparison(it.baseUrl) !in kept }
            .map { it.id }
        if (removedIds.isEmpty()) return
        val hero = layoutPreferenceDataStore.heroCatalogSelections.first()
        // Hero keys are matched on "<id>_". Removing id "foo" drops "foo_movie_top" but keeps
        // "foobar_movie_top".
        val remaining = hero.filterNot { key -> removedIds.any { key.startsWith(it + "_") } }
        // Nothing is written or pushed when no selection was dropped.
        if (remaining.size != hero.size) {
            layoutPreferenceDataStore.setHeroCatalogSelections(remaining)
            homeCatalogSettingsSyncService.triggerPush()
        }
    }

    internal fun parseCollectionsFromJson(json: String): List<CollectionFolder> = collectionsFromJson(json)

    override fun onCleared() {
        // Stopping the server here frees the port when the screen's view model goes away.
        stopServerInternal()
        super.onCleared()
    }

    private companion object {
        /**
         * A fixed port, so the phone page address stays the same between runs.
         */
        const val SERVER_PORT = 8765
    }
}

/** Two addon urls name the same addon when they differ only in case, a trailing slash or manifest.json. */
internal fun normalizeUrlForComparison(url: String): String =
    url.trim().removeSuffix("/").removeSuffix("/manifest.json").removeSuffix("/").lowercase()
