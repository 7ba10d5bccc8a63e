/*
 * Keeps the plugin screen's state in one MutableStateFlow that the UI reads through uiState. Two
 * collectors fill the repository and scraper lists from PluginManager, and onEvent routes user
 * actions either straight to the manager or through a coroutine that sets and clears the busy
 * flags. Turning on a scraper whose platforms leave out TVs takes two steps: onEvent records it as
 * riskyScraperId, and answerRiskyEnable then settles it. In "manage from phone" mode an
 * AddonWebServer is started, and each list the phone proposes becomes a pendingChange. Nothing
 * changes until confirmPendingChange or rejectPendingChange answers it back to the server.
 */
package com.sysalin.tv.ui.screens.plugin

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.qr.QrCodeGenerator
import com.sysalin.tv.core.server.DeviceIpAddress
import com.sysalin.tv.ui.screens.addon.AddonWebServer
import com.sysalin.tv.ui.screens.addon.AddonWebServer.Companion.strings
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** The plugin screen: scraper repositories (add by url, refresh, remove) and their scrapers (on/off, test). */
@HiltViewModel
class PluginViewModel @Inject constructor(
    private val pluginManager: PluginManager,
    private val profileManager: ProfileManager,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Every change goes through update, whose compare-and-set loop means writes from the
     * collectors, coroutines and server callback each change only their own fields.
     */
    private val _uiState = MutableStateFlow(PluginUiState())
    val uiState: StateFlow<PluginUiState> = _uiState.asStateFlow()

    /** Every profile keeps its own plugin settings, so no profile sees them read-only. */
    val isReadOnly: Boolean = false

    /**
     * Kept apart from uiState; startQrMode uses it to refuse a second start.
     */
    private val _isQrModeActive = MutableStateFlow(false)
    val isQrModeActive: StateFlow<Boolean> = _isQrModeActive.asStateFlow()

    /**
     * Each collector copies only its own list into the state, so neither overwrites the other's
     * field or the loading and test flags.
     */
    init {
        viewModelScope.launch {
            pluginManager.repositories.collect { repos -> _uiState.update { it.copy(repositories = repos) } }
        }
        viewModelScope.launch {
            pluginManager.allScrapers.collect { scrapers -> _uiState.update { it.copy(scrapers = scrapers) } }
        }
    }

    /**
     * Single entry point for screen actions. Only AddRepository, RefreshRepository and TestScraper
     * run asynchronously; the others call the manager or update the state at once.
     */
    fun onEvent(event: PluginUiEvent) {
        when (event) {
            is PluginUiEvent.RepositoryUrlChanged -> _uiState.update { it.copy(repositoryUrl = event.url, error = null) }
            // The typed url is trimmed, and an empty one is ignored without an error.
            PluginUiEvent.AddRepository -> {
                val url = _uiState.value.repositoryUrl.trim()
                if (url.isNotEmpty()) loadRepository(url, clearInput = true)
            }
            is PluginUiEvent.RefreshRepository -> loadRepository(event.url, clearInput = false)
            is PluginUiEvent.RemoveRepository -> pluginManager.removeRepository(event.url)
            is PluginUiEvent.ToggleAllScrapersForRepo -> pluginManager.setRepositoryScrapersEnabled(event.url, event.enabled)
            is PluginUiEvent.ToggleScraper -> {
                // A scraper id that is not in the current list skips the platform check and goes
                // straight to setScraperEnabled.
                val scraper = _uiState.value.scrapers.firstOrNull { it.id == event.scraperId }
                // A scraper whose platforms leave out TVs is switched on only after "Enable anyway".
                if (event.enabled && scraper != null && "androidtv" !in scraper.enabledPlatforms) {
                    // Example: enabling a scraper whose enabledPlatforms is ["ios"] only stores
                    // its id here; nothing is enabled until answerRiskyEnable(true). Switching any
                    // scraper off never asks.
                    _uiState.update { it.copy(riskyScraperId = scraper.id) }
                } else {
                    pluginManager.setScraperEnabled(event.scraperId, event.enabled)
                }
            }
            is PluginUiEvent.TestScraper -> testScraper(event.scraperId)
        }
    }

    /**
     * Serves both adding and refreshing: a refresh calls addRepository again with the existing
     * url.
     */
    private fun loadRepository(url: String, clearInput: Boolean) {
        // While a load runs, any further add or refresh is dropped rather than queued.
        if (_uiState.value.isLoading) return
        // Clears the previous error before the new attempt, so the result below decides what is
        // shown.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = pluginManager.addRepository(url)
            // The input is cleared only after a successful add, so a failed url stays in the field
            // to be edited. The error is the exception's message, or its class name when the
            // message is null.
            _uiState.update { state ->
                state.copy(
                    isLoading = false,
                    repositoryUrl = if (clearInput && result.isSuccess) "" else state.repositoryUrl,
                    error = result.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName },
                )
            }
        }
    }

    /**
     * Runs one test at a time; a request made while another test runs is ignored.
     */
    private fun testScraper(scraperId: String) {
        if (_uiState.value.isTesting) return
        // Old results and diagnostics are cleared first, so the screen never shows a previous
        // scraper's output under the new testScraperId.
        _uiState.update {
            it.copy(isTesting = true, testScraperId = scraperId, testResults = null, testDiagnostics = null)
        }
        viewModelScope.launch {
            val result = pluginManager.testScraper(scraperId)
            // The diagnostics list always starts with the result's message, followed by its log
            // lines.
            _uiState.update {
                it.copy(
                    isTesting = false,
                    testResults = result.results,
                    testDiagnostics = listOf(result.message) + result.logs,
                )
            }
        }
    }

    /** "Enable anyway" (true) or Cancel on the risky-enable question. */
    fun answerRiskyEnable(enable: Boolean) {
        // Does nothing when no question is open. Either answer closes the question; only
        // enable=true switches the scraper on.
        val scraperId = _uiState.value.riskyScraperId ?: return
        if (enable) pluginManager.setScraperEnabled(scraperId, true)
        _uiState.update { it.copy(riskyScraperId = null) }
    }

    /**
     * Non-null only between a successful startQrMode and stopQrMode; onCleared also stops it.
     */
    private var server: AddonWebServer? = null

    /**
     * "Manage from phone": serves the repository list on the addon manager's phone server (its
     * addonUrls are the repository urls here) and shows the page address with its QR code.
     */
    fun startQrMode() {
        // The runCatching covers both construction and start, so a server that cannot start leaves
        // QR mode off and shows the error.
        if (_isQrModeActive.value) return
        // state is a lambda, so each call from the server reads the repository urls as they are at
        // that moment, not a copy taken at start.
        val started = runCatching {
            AddonWebServer(
                port = SERVER_PORT,
                state = { _uiState.value.repositories.map { it.url } to null },
                onChangeProposed = ::onChangeProposed,
            ).also { it.start() }
        }.getOrElse { e ->
            _uiState.update { it.copy(error = e.message ?: e.javaClass.simpleName) }
            return
        }
        // The page url uses the port the started server reports, and falls back to the loopback
        // address when the device address is null.
        server = started
        val url = "http://${DeviceIpAddress.get(context) ?: "127.0.0.1"}:${started.listeningPort}"
        _uiState.update { it.copy(serverUrl = url, qrCodeBitmap = QrCodeGenerator.generate(url, 512)) }
        _isQrModeActive.value = true
    }

    /**
     * Safe to call when no server runs. It also drops any unanswered proposal, which can no longer
     * be confirmed to the phone.
     */
    fun stopQrMode() {
        server?.stop()
        server = null
        _uiState.update { it.copy(serverUrl = null, qrCodeBitmap = null, pendingChange = null) }
        _isQrModeActive.value = false
    }

    /**
     * Called by the server. Only proposed urls are trimmed and stripped of one trailing slash.
     * Example: current [a, b] and proposed [" b/", "c"] become [b, c], giving added [c] and
     * removed [a]. A newer proposal replaces an unanswered one.
     */
    private fun onChangeProposed(changeId: String, body: JsonObject) {
        val current = _uiState.value.repositories.map { it.url }
        val proposed = body.strings("addonUrls").map { it.trim().removeSuffix("/") }
        _uiState.update {
            it.copy(pendingChange = PluginPendingChange(changeId, proposed.filter { url -> url !in current }, current.filter { url -> url !in proposed }))
        }
    }

    /** Adds and removes the repositories the phone proposed, then tells the phone it was confirmed. */
    fun confirmPendingChange() {
        // The proposal is cleared before the work starts, so a second tap finds nothing and
        // returns.
        val pending = _uiState.value.pendingChange ?: return
        _uiState.update { it.copy(pendingChange = null) }
        viewModelScope.launch {
            // Removals run before additions. Each failed add overwrites error, so only the last
            // failure stays visible. The server is told "confirmed" even when adds fail, and
            // nothing is sent if QR mode stopped in the meantime.
            pending.removedUrls.forEach(pluginManager::removeRepository)
            pending.addedUrls.forEach { url ->
                pluginManager.addRepository(url).exceptionOrNull()?.let { e -> _uiState.update { it.copy(error = e.message ?: e.javaClass.simpleName) } }
            }
            server?.confirmChange(pending.changeId)
        }
    }

    /**
     * The server hears the rejection before the dialog state is cleared; no repository is touched.
     */
    fun rejectPendingChange() {
        val pending = _uiState.value.pendingChange ?: return
        server?.rejectChange(pending.changeId)
        _uiState.update { it.copy(pendingChange = null) }
    }

    override fun onCleared() {
        server?.stop()
        super.onCleared()
    }

    private companion object {
        const val SERVER_PORT = 8765
    }
}
