/*
 * After two frames, moves focus to the manage-from-phone control. It does so only when a restore
 * to that control was asked for and no other focus restore, QR mode, pending change, edit or
 * delete confirmation is active.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestManageFromPhoneFocus(
    pendingFocusRestore: MutableState<AddonManagerFocusTarget?>,
    restoreManageFromPhoneFocus: MutableState<Boolean>,
    uiState: State<AddonManagerUiState>,
    isEditing: MutableState<Boolean>,
    addonUrlPendingDeletion: MutableState<String?>,
    manageFromPhoneFocusRequester: FocusRequester
) {
    // Wait two frames so the layout settles before moving focus
    repeat(2) { withFrameNanos { } }
    val canFocus = pendingFocusRestore.value == null &&
        restoreManageFromPhoneFocus.value &&
        uiState.value.isQrModeActive.not() &&
        uiState.value.pendingChange == null &&
        !isEditing.value &&
        addonUrlPendingDeletion.value == null

    if (canFocus) {
        // runCatching drops any exception requestFocus throws, such as when the requester is not
        // yet attached.
        runCatching { manageFromPhoneFocusRequester.requestFocus() }
    }
}
