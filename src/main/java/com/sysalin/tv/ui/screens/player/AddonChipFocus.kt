package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Chip-row move of the addon filter: the chip at [targetIndex] gets focus, and (except for the
 * refresh chip) its addon becomes the filter. Chip layout: with a refresh chip, 0 is refresh, 1 is
 * All and addon i is at i + 2; without it, 0 is All and addon i is at i + 1.
 */
internal fun moveFocusTo(
    targetIndex: Int,
    hasRefresh: Boolean,
    scope: CoroutineScope,
    orderedNames: List<String>,
    onAddonSelected: (String?) -> Unit,
    focusedChipIndex: MutableState<Int>,
    refreshHasFocus: MutableState<Boolean>,
    chipListState: LazyListState,
    focusRequesters: List<FocusRequester>,
) {
    focusedChipIndex.value = targetIndex
    if (hasRefresh && targetIndex == 0) {
        refreshHasFocus.value = true
        scope.launch {
            withFrameNanos { }
            chipListState.focusChip(0, focusRequesters)
        }
        return
    }
    refreshHasFocus.value = false
    val addon = if (hasRefresh) {
        if (targetIndex != 1) orderedNames.getOrNull(targetIndex - 2) else null
    } else if (targetIndex != 0) {
        orderedNames.getOrNull(targetIndex - 1)
    } else {
        null
    }
    onAddonSelected(addon)
    scope.launch {
        withFrameNanos { }
        chipListState.focusChip(targetIndex, focusRequesters)
    }
}

/** Moves focus from the stream list up to chip [chipIndex]; only the latest request runs. */
internal fun requestChipFocus(
    chipFocusRequesters: List<FocusRequester>,
    scope: CoroutineScope,
    userMovedFromFirstResult: MutableState<Boolean>,
    focusJob: MutableState<Job?>,
    chipListState: LazyListState,
    chipIndex: Int,
) {
    val index = chipIndex.coerceIn(0, (chipFocusRequesters.size - 1).coerceAtLeast(0))
    if (chipFocusRequesters.isEmpty()) return
    userMovedFromFirstResult.value = true
    focusJob.value?.cancel()
    focusJob.value = scope.launch {
        chipListState.focusChip(index, chipFocusRequesters)
    }
}

/**
 * Selects [addonName] as the filter from a key press on the stream list, keeping focus on the
 * addon's chip (the All chip for null) so the list below can re-filter without losing focus.
 */
internal fun onAddonFilterSelectedGuarded(
    chipFocusRequesters: List<FocusRequester>,
    addonFocusRequesters: Map<String, FocusRequester>,
    scope: CoroutineScope,
    onAddonFilterSelected: (String?) -> Unit,
    userMovedFromFirstResult: MutableState<Boolean>,
    focusJob: MutableState<Job?>,
    chipListState: LazyListState,
    addonName: String?,
) {
    userMovedFromFirstResult.value = true
    onAddonFilterSelected(addonName)
    val requester = addonName?.let { addonFocusRequesters[it] }
    focusJob.value?.cancel()
    focusJob.value = scope.launch {
        withFrameNanos { }
        if (requester != null) {
            val index = chipFocusRequesters.indexOf(requester)
            if (index >= 0) chipListState.focusChip(index, chipFocusRequesters) else runCatching { requester.requestFocus() }
        } else {
            // The All chip sits right after the refresh chip, when there is one.
            val allIndex = if (chipFocusRequesters.size > addonFocusRequesters.size + 1) 1 else 0
            chipListState.focusChip(allIndex, chipFocusRequesters)
        }
    }
}
