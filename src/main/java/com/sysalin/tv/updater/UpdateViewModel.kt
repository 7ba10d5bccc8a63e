package com.sysalin.tv.updater

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** The update options, the banner and the dialogs of the in-app updater. */
data class UpdateUiState(
    val updateChannel: UpdateChannel = UpdateChannel.STABLE,
    val updateBannerEnabled: Boolean = true,
    val optimizeDuringInstallSupported: Boolean = false,
    val optimizeDuringInstall: Boolean = false,
    val autoInstallSupported: Boolean = false,
    val autoInstallEnabled: Boolean = false,
    val autoInstallNoticeEnabled: Boolean = true,
    val isChecking: Boolean = false,
    val showBanner: Boolean = false,
    val showUnknownSourcesDialog: Boolean = false,
    val feedbackMessage: String? = null,
)

/**
 * Activity-scoped state of the in-app updater. The component builds it with no arguments, so it
 * has no release source, download or installer to call: the options are kept for the activity's
 * life, a check finds nothing, and the download/install actions close the banner and dialogs.
 */
@HiltViewModel
class UpdateViewModel @Inject constructor() : ViewModel() {

    private val _uiState = MutableStateFlow(UpdateUiState())
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()

    fun setUpdateChannel(channel: UpdateChannel) = _uiState.update { it.copy(updateChannel = channel) }

    fun setUpdateBannerEnabled(enabled: Boolean) =
        _uiState.update { it.copy(updateBannerEnabled = enabled, showBanner = it.showBanner && enabled) }

    fun setOptimizeDuringInstall(enabled: Boolean) =
        _uiState.update { it.copy(optimizeDuringInstall = enabled && it.optimizeDuringInstallSupported) }

    fun setAutoInstallEnabled(enabled: Boolean) =
        _uiState.update { it.copy(autoInstallEnabled = enabled && it.autoInstallSupported) }

    fun setAutoInstallNoticeEnabled(enabled: Boolean) = _uiState.update { it.copy(autoInstallNoticeEnabled = enabled) }

    /** [force] skips any wait between checks; [manual] is a check the user asked for. */
    @Suppress("UNUSED_PARAMETER")
    fun checkForUpdates(force: Boolean = false, manual: Boolean = false) =
        _uiState.update { it.copy(isChecking = false, showBanner = false) }

    fun dismissBanner() = _uiState.update { it.copy(showBanner = false) }

    fun downloadUpdate() = _uiState.update { it.copy(showBanner = false) }

    fun installUpdateOrRequestPermission() = _uiState.update { it.copy(showBanner = false) }

    fun openUnknownSourcesSettings() = _uiState.update { it.copy(showUnknownSourcesDialog = false) }

    fun dismissUnknownSourcesDialog() = _uiState.update { it.copy(showUnknownSourcesDialog = false) }

    fun consumeFeedbackMessage() = _uiState.update { it.copy(feedbackMessage = null) }
}
