package com.sysalin.tv.kinohub

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** The currently selected catalog section, held as observable Compose state. */
object KinoHubSections {
    /**
     * Starts at ALL. Because it lives in an object, one value is shared process-wide and writes
     * recompose every reader.
     */
    val current = mutableStateOf(KinoHubSection.ALL)
}
