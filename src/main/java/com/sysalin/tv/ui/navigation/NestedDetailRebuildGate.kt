/*
 * Holds one Compose-observable flag that starts false; composables that read isRebuilding
 * recompose when it changes.
 */
package com.sysalin.tv.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

private class NestedDetailRebuildGate {
    var isRebuilding: Boolean by mutableStateOf(false)
}
