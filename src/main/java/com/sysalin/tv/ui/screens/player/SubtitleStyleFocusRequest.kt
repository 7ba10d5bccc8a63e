/*
 * This moves focus onto a pending entry of the subtitle style rail, retrying for a bounded number
 * of frames until the rail reports that entry as focused. A caller sets pendingStyleFocusKey and
 * then increases styleFocusToken. The effect reruns on the token, on rail visibility, on the
 * requester map or on the HDR editing mode. Success, timeout and an unknown key all clear the
 * pending key, so each request is used only once.
 */
package com.sysalin.tv.ui.screens.player

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames

@Composable
internal fun requestStyleFocus(
    visible: Boolean,
    styleRailVisible: Boolean,
    isStyleDisabledByLibass: Boolean,
    styleRequesters: Map<String, FocusRequester>,
    isEditingHdrStyle: Boolean,
    styleFocusToken: MutableState<Int>,
    pendingStyleFocusKey: MutableState<String?>,
    styleListState: LazyListState,
    activeRail: MutableState<OverlayFocusRail>,
    activeStyleFocusKey: MutableState<String?>
) {
    LaunchedEffect(
        styleFocusToken.value,
        styleRailVisible,
        styleRequesters,
        isEditingHdrStyle
    ) {
        // A token of 0 or less means no request has been made. If the overlay or rail is hidden,
        // or libass disables styling, the effect returns without clearing the key.
        if (!visible || !styleRailVisible || styleFocusToken.value <= 0 || isStyleDisabledByLibass) return@LaunchedEffect
        val key = pendingStyleFocusKey.value ?: return@LaunchedEffect
        val requester = styleRequesters[key]
        // A key without a requester is dropped instead of being retried.
        if (requester == null) {
            pendingStyleFocusKey.value = null
            return@LaunchedEffect
        }
        val targetIndex = styleListIndexForFocusKey(key, isEditingHdrStyle)
        val maxAttempts = 8
        for (attempt in 0 until maxAttempts) {
            styleListState.scrollItemIntoView(targetIndex)
            Log.d(
                "SubtitleFocus",
                "style_focus_request attempt=$attempt key=$key activeRail=${activeRail.value} activeStyleKey=${activeStyleFocusKey.value}"
            )
            // The first try waits two frames and later tries wait one. Success is judged from
            // activeRail and activeStyleFocusKey, not from the request call itself.
            requester.requestFocusAfterFrames(if (attempt == 0) 2 else 1)
            if (activeRail.value == OverlayFocusRail.STYLE && activeStyleFocusKey.value == key) {
                Log.d("SubtitleFocus", "style_focus_complete attempt=$attempt key=$key")
                pendingStyleFocusKey.value = null
                return@LaunchedEffect
            }
        }
        Log.d(
            "SubtitleFocus",
            "style_focus_timeout key=$key activeStyleKey=${activeStyleFocusKey.value}"
        )
        pendingStyleFocusKey.value = null
    }
}
