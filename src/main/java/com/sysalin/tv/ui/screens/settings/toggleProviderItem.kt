/*
 * Builds a click handler that removes item from the set in selectedState if isSelected, and adds
 * it otherwise.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableState

private fun toggleProviderItem(
    isSelected: Boolean,
    item: String,
    selectedState: MutableState<Set<String>>,
): () -> Unit = {
    val current = selectedState.value
    selectedState.value = if (isSelected) current - item else current + item
}
