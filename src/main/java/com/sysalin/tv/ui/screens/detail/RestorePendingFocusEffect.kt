/*
 * Guards a focus restore after a child overlay closes. It forwards the saved scroll index and
 * offset, the list state and both restore tokens to launchPendingFocusRestore only when
 * childClosedEpoch is positive and no child overlay is visible.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun restorePendingFocusEffect(
    childClosedEpoch: Int,
    childOverlayVisible: Boolean,
    scope: CoroutineScope,
    restoreOnNextResume: MutableState<Boolean>,
    pendingRestoreType: MutableState<RestoreTarget?>,
    savedRestoreScrollIndex: MutableIntState,
    savedRestoreScrollOffset: MutableIntState,
    listState: LazyListState,
    companyRestoreToken: MutableIntState,
    restoreFocusToken: MutableIntState
) {
    // With an epoch of 0 or less, or an overlay still showing, nothing launches. Past this check,
    // the childOverlayVisible value passed on below is always false.
    if (childClosedEpoch <= 0 || childOverlayVisible) return
    launchPendingFocusRestore(
        childOverlayVisible = childOverlayVisible,
        scope = scope,
        restoreOnNextResume = restoreOnNextResume,
        pendingRestoreType = pendingRestoreType,
        savedRestoreScrollIndex = savedRestoreScrollIndex,
        savedRestoreScrollOffset = savedRestoreScrollOffset,
        listState = listState,
        companyRestoreToken = companyRestoreToken,
        restoreFocusToken = restoreFocusToken
    )
}
