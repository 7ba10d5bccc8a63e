/*
 * Falls back to the first visible people tab when the active tab is hidden, unless a pending
 * restore will set the tab itself.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState

internal fun resetActivePeopleTab(
    visiblePeopleTabsList: List<PeopleSectionTab>,
    shouldSplitCollection: Boolean,
    activePeopleTabState: MutableState<PeopleSectionTab>,
    pendingRestoreTypeState: MutableState<RestoreTarget?>
) {
    if (visiblePeopleTabsList.isNotEmpty() && activePeopleTabState.value !in visiblePeopleTabsList) {
        if (pendingRestoreTypeState.value == RestoreTarget.MORE_LIKE_THIS) return
        // A collection restore sets the tab only when the collection is not split, matching
        // restoreActivePeopleTab.
        if (pendingRestoreTypeState.value == RestoreTarget.COLLECTION && !shouldSplitCollection) return
        activePeopleTabState.value = visiblePeopleTabsList.first()
    }
}
