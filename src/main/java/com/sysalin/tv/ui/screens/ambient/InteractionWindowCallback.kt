/*
 * Wraps a window callback so every dispatched key event marks interaction before normal handling,
 * delegating all other calls unchanged.
 */
package com.sysalin.tv.ui.screens.ambient

import android.view.KeyEvent
import android.view.Window

internal class InteractionWindowCallback(
    private val original: Window.Callback,
    private val controller: AmbientIdleController,
) : Window.Callback by original {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        controller.onInteraction()
        return original.dispatchKeyEvent(event)
    }
}
