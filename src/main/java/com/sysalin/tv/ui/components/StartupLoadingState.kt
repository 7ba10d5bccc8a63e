package com.sysalin.tv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Observable startup loading flag; [complete] is set to true once startup loading has finished.
 */
class StartupLoadingState {
    /**
     * Backed by Compose state, so composables reading it recompose when it changes.
     */
    var complete by mutableStateOf(false)
}
