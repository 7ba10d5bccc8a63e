package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.tv.material3.Button

/**
 * The long-press choices of a play button: play with a manually chosen source, and (for a resume)
 * start from the beginning. Each option shows only when its flag is set.
 */
@Composable
fun PlayManualOverrideDialog(
    title: String,
    subtitle: String?,
    onDismiss: () -> Unit,
    showManualPlay: Boolean,
    onPlayManually: () -> Unit,
    isResume: Boolean,
    onStartFromBeginning: () -> Unit,
) {
    val firstFocus = remember { FocusRequester() }
    SysalinDialog(onDismiss = onDismiss, title = title, subtitle = subtitle) {
        if (showManualPlay) {
            Button(
                onClick = onPlayManually,
                modifier = Modifier.fillMaxWidth().focusRequester(firstFocus),
                content = ComposableSingletonsPlayManualOverrideDialog.playManuallyLabel,
            )
        }
        if (isResume) {
            Button(
                onClick = onStartFromBeginning,
                modifier = Modifier.fillMaxWidth().then(if (showManualPlay) Modifier else Modifier.focusRequester(firstFocus)),
                content = ComposableSingletonsPlayManualOverrideDialog.startFromBeginningLabel,
            )
        }
        LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
    }
}
