/*
 * Manages subtitle fonts for a settings screen: it exposes the store's font list, deletes fonts,
 * and runs a temporary local HTTP upload server whose URL is shown as a QR code. startImport
 * publishes either an error state or an active state with QR bitmap and URL. An accepted upload
 * selects the new font, then closes the import after a short delay. The one server reference is
 * stopped by stopImport, by a new startImport, or in onCleared.
 */
package com.sysalin.tv.ui.screens.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.R
import com.sysalin.tv.core.player.SubtitleFont
import com.sysalin.tv.core.player.SubtitleFontStore
import com.sysalin.tv.core.qr.QrCodeGenerator
import com.sysalin.tv.core.server.DeviceIpAddress
import com.sysalin.tv.core.server.SubtitleFontUploadServer
import com.sysalin.tv.core.util.withAppLocale
import com.sysalin.tv.core.util.readAppLogoBytes
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class SubtitleFontsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val playerSettingsDataStore: PlayerSettingsDataStore
) : ViewModel() {
    private val store = SubtitleFontStore.get(context)
    /**
     * Read once, the first time the server asks for the logo, then reused on later requests.
     */
    private val logoBytes by lazy { context.readAppLogoBytes() }
    /**
     * Null whenever no upload server is running.
     */
    private var server: SubtitleFontUploadServer? = null

    val fonts: StateFlow<List<SubtitleFont>> = store.fonts

    private val _importState = MutableStateFlow(SubtitleFontImportState())
    val importState: StateFlow<SubtitleFontImportState> = _importState.asStateFlow()

    fun remove(font: SubtitleFont, selectedFontId: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { store.remove(font.id) }
            // Only removing the currently selected font resets the selection to "default", and
            // only after the IO removal finishes.
            if (selectedFontId == font.id) {
                playerSettingsDataStore.setSubtitleFontId("default")
            }
        }
    }

    fun startImport() {
        // Stopping first means repeated calls never leave an earlier server running.
        stopServer()

        val localIp = DeviceIpAddress.get(context)
        if (localIp == null) {
            showImportError(R.string.error_network_required)
            return
        }

        val startedServer = SubtitleFontUploadServer.startOnAvailablePort(
            context = context,
            onFileReceived = ::importUploadedFont,
            logoProvider = { logoBytes }
        )

        if (startedServer == null) {
            showImportError(R.string.error_server_ports_unavailable)
            return
        }

        server = startedServer
        val url = "http://$localIp:${startedServer.listeningPort}"
        _importState.value = SubtitleFontImportState(
            isActive = true,
            qrCodeBitmap = QrCodeGenerator.generate(url, 512),
            serverUrl = url
        )
    }

    fun stopImport() {
        stopServer()
        _importState.value = SubtitleFontImportState()
    }

    /**
     * The server calls this for each received file. It returns false when the store import throws
     * or yields null. On success, it selects the font and stops the import after 1 second.
     */
    private fun importUploadedFont(filename: String, bytes: ByteArray): Boolean {
        val imported = runCatching { store.import(filename, bytes) }.getOrNull() ?: return false
        viewModelScope.launch {
            playerSettingsDataStore.setSubtitleFontId(imported.id)
            delay(IMPORT_CLOSE_DELAY_MS)
            stopImport()
        }
        return true
    }

    /**
     * Keeps isActive true, with the message resolved in the app's locale.
     */
    private fun showImportError(messageRes: Int) {
        _importState.value = SubtitleFontImportState(
            isActive = true,
            error = context.withAppLocale().getString(messageRes)
        )
    }

    private fun stopServer() {
        server?.stop()
        server = null
    }

    override fun onCleared() {
        stopServer()
        super.onCleared()
    }

    companion object {
        private const val IMPORT_CLOSE_DELAY_MS = 1_000L
    }
}
