package com.sysalin.tv.ui.screens.account

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.runtime.AppRestarter
import com.sysalin.tv.data.local.ServerConfigurationStore
import com.sysalin.tv.data.remote.ServerDiscoveryService
import com.sysalin.tv.domain.model.ServerConfiguration
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ServerConnectionUiState(
    val backendUrl: String = "",
    val anonKey: String = "",
    /** The app talks to a server the user connected, not its own. */
    val isCustom: Boolean = false,
    val invalidAddress: Boolean = false,
)

/**
 * Connects the app to another backend (a self-hosted server) or back to its own. The app reads
 * its server once at start, so a change restarts it.
 */
@HiltViewModel
class ServerConnectionViewModel @Inject constructor(
    private val serverDiscoveryService: ServerDiscoveryService,
    private val serverConfigurationStore: ServerConfigurationStore,
    private val authManager: AuthManager,
    private val appRestarter: AppRestarter,
    @ApplicationContext private val context: Context,
    private val activeConfiguration: ServerConfiguration,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        ServerConnectionUiState(
            backendUrl = activeConfiguration.backendUrl,
            anonKey = activeConfiguration.anonKey,
            isCustom = activeConfiguration.isCustom(),
        )
    )
    val uiState: StateFlow<ServerConnectionUiState> = _uiState.asStateFlow()

    fun onBackendUrlChange(url: String) = _uiState.update { it.copy(backendUrl = url, invalidAddress = false) }

    fun onAnonKeyChange(key: String) = _uiState.update { it.copy(anonKey = key) }

    /** Stores the typed server and restarts the app on it; only an http(s) address is taken. */
    fun connect() {
        val url = _uiState.value.backendUrl.trim().trimEnd('/')
        if (!(url.startsWith("https://") || url.startsWith("http://")) || url.substringAfter("://").isBlank()) {
            _uiState.update { it.copy(invalidAddress = true) }
            return
        }
        viewModelScope.launch {
            serverConfigurationStore.save(ServerConfiguration(backendUrl = url, anonKey = _uiState.value.anonKey.trim()))
            _uiState.update { it.copy(backendUrl = url, isCustom = true) }
            appRestarter.restart()
        }
    }

    /** Goes back to the app's own server, restarting the app when it talks to another one. */
    fun useDefaultServer() {
        viewModelScope.launch {
            serverConfigurationStore.reset()
            _uiState.update {
                it.copy(
                    backendUrl = ServerConfiguration.DEFAULT_BACKEND_URL,
                    anonKey = ServerConfiguration.DEFAULT_ANON_KEY,
                    isCustom = false,
                )
            }
            if (activeConfiguration.isCustom()) appRestarter.restart()
        }
    }
}
