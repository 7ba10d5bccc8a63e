/*
 * Applies a pending restore target to the active people tab, choosing the tab each target maps to.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState

internal fun restoreActivePeopleTab(
    shouldSplitCollection: Boolean,
    visiblePeopleTabsList: List<PeopleSectionTab>,
    pendingRestoreTypeState: MutableState<RestoreTarget?>,
    activePeopleTabState: MutableState<PeopleSectionTab>
) {
    when (pendingRestoreTypeState.value) {
        RestoreTarget.CAST_MEMBER -> {
            // Cast is chosen only if it is in the visible list; otherwise the tab stays as it is.
            if (visiblePeopleTabsList.contains(PeopleSectionTab.CAST)) {
                activePeopleTabState.value = PeopleSectionTab.CAST
            }
        }
        RestoreTarget.COLLECTION -> {
            // When the collection is split, the tab is left unchanged.
            if (!shouldSplitCollection) {
                activePeopleTabState.value = PeopleSectionTab.COLLECTION
            }
        }
        RestoreTarget.MORE_LIKE_THIS -> {
            // Set without checking the visible list.
            activePeopleTabState.value = PeopleSectionTab.MORE_LIKE_THIS
        }
        else -> Unit
    }
}
