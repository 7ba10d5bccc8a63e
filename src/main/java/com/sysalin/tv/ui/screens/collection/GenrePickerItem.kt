/*
 * Renders one genre option of a lazy list as a GenrePickerOptionCard. The card is marked selected
 * when its genre equals selectedGenre, and clicking it calls onSelect with that genre. The
 * first-option focus requester goes only to index 0, and only while optionIndex holds 0. For
 * example, when optionIndex is 1, no card in the list gets the requester.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import kotlin.jvm.internal.Ref

private class GenrePickerItem(
    private val items: List<String>,
    private val optionIndex: Ref.IntRef,
    private val selectedGenre: String,
    private val onSelect: (String) -> Unit,
    private val firstOptionFocusRequester: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val genre = items[index]
        val isFirstOption = optionIndex.element == 0 && index == 0
        GenrePickerOptionCard(
            genre = genre,
            isSelected = selectedGenre == genre,
            onSelect = remember(onSelect, genre) {
                { onSelect(genre) }
            },
            modifier = if (isFirstOption) {
                Modifier.focusRequester(firstOptionFocusRequester)
            } else {
                Modifier
            },
        )
    }
}
