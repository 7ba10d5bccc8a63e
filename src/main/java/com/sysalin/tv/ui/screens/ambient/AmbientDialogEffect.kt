/*
 * Ties a dialog into ambient idle tracking. Key events dispatched to the dialog's window count as
 * interaction, and the dialog closes once the ambient screen shows. Without a provided controller
 * the effect does nothing.
 */
package com.sysalin.tv.ui.screens.ambient

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider

/**
 * A static local that stays null unless provided, which makes AmbientDialogEffect return early.
 */
val LocalAmbientIdleController = staticCompositionLocalOf<AmbientIdleController?> {
    null
}

@Composable
fun AmbientDialogEffect(onDismiss: () -> Unit) {
    val controller = LocalAmbientIdleController.current ?: return
    val dismiss by rememberUpdatedState(onDismiss)
    // Null when not hosted in a dialog window; then only the dismiss wiring runs.
    val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window

    DisposableEffect(dialogWindow, controller) {
        val originalCallback = dialogWindow?.callback
        if (dialogWindow != null && originalCallback != null) {
            dialogWindow.callback = InteractionWindowCallback(originalCallback, controller)
        }
        // Puts the saved callback back, so wrappers don't stack when the keys change.
        onDispose {
            dialogWindow?.callback = originalCallback
        }
    }

    LaunchedEffect(controller) {
        controller.isShowing.collect { isShowing ->
            if (isShowing) dismiss()
        }
    }
}
