// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no reachable
// registry serves. Written from this app's call sites: the drawer state the legacy sidebar
// reads (currentValue) and sets (setValue).
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

enum class DrawerValue { Closed, Open }

/** Open/closed state of a navigation drawer; changes are observable by composition. */
class DrawerState(initialValue: DrawerValue = DrawerValue.Closed) {
    var currentValue: DrawerValue by mutableStateOf(initialValue)
        private set

    fun setValue(drawerValue: DrawerValue) {
        currentValue = drawerValue
    }
}

/** A DrawerState kept across recomposition and saved instance state. */
@Composable
fun rememberDrawerState(initialValue: DrawerValue): DrawerState =
    rememberSaveable(
        saver = Saver<DrawerState, DrawerValue>(
            save = { it.currentValue },
            restore = { DrawerState(it) },
        )
    ) { DrawerState(initialValue) }
