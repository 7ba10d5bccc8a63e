package com.sysalin.tv.ui.screens.ambient

import android.content.Context
import android.os.SystemClock
import android.view.inputmethod.InputMethodManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

@Composable
fun AmbientModeHost(
    controller: AmbientIdleController,
    allowed: Boolean,
    onShown: () -> Unit,
    viewModel: AmbientModeViewModel = hiltViewModel()
) {
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val isShowing by controller.isShowing.collectAsStateWithLifecycle()
    val slides by viewModel.slides.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()

    val armed = settings.enabled && allowed && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
    // The Long factor keeps the product in Long; 5 minutes gives 300000 ms.
    val timeoutMs = settings.timeoutMinutes * 60_000L

    // Restart the countdown on every new interaction timestamp and wait out the rest of the
    // configured idle window; if no newer interaction arrives, show(). Re-runs whenever armed
    // flips or the timeout setting changes.
    LaunchedEffect(armed, timeoutMs) {
        if (!armed) {
            // Losing arming (setting off, not allowed, or below RESUMED) also closes an overlay
            // that is already up.
            if (controller.isShowing.value) controller.dismiss()
            return@LaunchedEffect
        }
        controller.lastInteractionAt.collectLatest {
            // Assumes lastInteractionAt holds SystemClock.uptimeMillis() values. For example, with
            // a 5-minute timeout (300000 ms) and the last interaction 120000 ms ago, the delay is
            // 180000 ms. An older interaction gives a zero or negative delay, so show() runs at
            // once.
            val remaining = timeoutMs + it - SystemClock.uptimeMillis()
            delay(remaining)
            controller.show()
        }
    }

    // Close any open soft keyboard when the overlay appears.
    val keyboardController = LocalSoftwareKeyboardController.current
    val view = LocalView.current

    LaunchedEffect(isShowing) {
        if (isShowing) {
            keyboardController?.hide()
            // Also hide the IME through the InputMethodManager for the current window.
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
            // Runs each time isShowing turns true, including a first composition that starts as
            // showing.
            onShown()
            viewModel.onShown()
        }
    }

    // Keep the screen on while the ambient overlay is showing.
    if (isShowing) {
        DisposableEffect(view) {
            view.keepScreenOn = true
            // Leaving the if-block when isShowing turns false disposes this effect and restores
            // keepScreenOn.
            onDispose { view.keepScreenOn = false }
        }
    }

    // Tapping anywhere on the slideshow dismisses the overlay.
    AnimatedVisibility(
        visible = isShowing,
        enter = fadeIn(tween(900)),
        exit = fadeOut(tween(400))
    ) {
        AmbientSlideshow(
            slides = slides,
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    detectTapGestures { controller.dismiss() }
                }
        )
    }
}
