package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.mediaserver.ServerConnection
import com.sysalin.tv.data.mediaserver.ServerException
import com.sysalin.tv.data.mediaserver.ServerFailure
import com.sysalin.tv.data.mediaserver.ServerProvider
import com.sysalin.tv.data.mediaserver.ServerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What the sign-in dialog shows: a connection attempt running, or the last attempt's failure. */
data class ServerSignInState(
    val connecting: Boolean = false,
    val error: ServerFailure? = null,
)

/** The sign-in dialog's input: the provider and the address and username it starts from. */
data class ServerSignInRequest(
    val provider: ServerProvider,
    val address: String = "",
    val username: String = "",
)

/** Signs in to Jellyfin/Emby-style media servers through [ServerRepository]. */
@HiltViewModel
class MediaServersViewModel @Inject constructor(
    private val repository: ServerRepository,
) : ViewModel() {

    /** The signed-in servers of the active profile. */
    val connections: StateFlow<List<ServerConnection>> = repository.connections

    /** The server kinds a new connection can be made to. */
    val providers: List<ServerProvider> get() = repository.providers

    fun provider(providerId: String): ServerProvider? = repository.provider(providerId)

    private val _signIn = MutableStateFlow(ServerSignInState())
    val signIn: StateFlow<ServerSignInState> = _signIn.asStateFlow()

    /** One attempt at a time; [onConnected] runs on success, else [signIn] carries the failure. */
    fun connect(
        provider: ServerProvider,
        address: String,
        username: String,
        password: String,
        onConnected: (ServerConnection) -> Unit,
    ) {
        if (_signIn.value.connecting) return
        _signIn.value = ServerSignInState(connecting = true)
        viewModelScope.launch {
            try {
                val connection = repository.connect(provider, address, username, password)
                _signIn.value = ServerSignInState()
                onConnected(connection)
            } catch (e: CancellationException) {
                throw e
            } catch (e: ServerException) {
                _signIn.value = ServerSignInState(error = e.failure)
            } catch (e: Exception) {
                _signIn.value = ServerSignInState(error = ServerFailure.FAILED)
            }
        }
    }

    fun resetSignIn() {
        if (!_signIn.value.connecting) _signIn.value = ServerSignInState()
    }
}
