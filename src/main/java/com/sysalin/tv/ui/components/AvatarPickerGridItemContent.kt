/*
 * Renders one cell of the avatar picker grid, turning an item index into an AvatarGridItem with
 * its selection flag, its own focus requester and focus targets at the grid edges. Only the entry
 * avatar gets the sidebar requester. Cells in the first row point up to the selected category, and
 * cells in the first column point left to leftFocusRequester. On focus, the cell records its row's
 * first avatar before calling onAvatarFocused.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem

internal class AvatarPickerGridItemContent(
    private val items: List<AvatarCatalogItem>,
    private val selectedAvatarId: String?,
    private val avatarRequesters: Map<String, FocusRequester>,
    private val entryFocusRequester: FocusRequester,
    private val columnCount: Int,
    private val selectedCategoryRequester: FocusRequester?,
    private val leftFocusRequester: FocusRequester?,
    private val lastFocusedAvatarId: MutableState<String?>,
    private val filteredAvatars: List<AvatarCatalogItem>,
    private val onAvatarFocused: ((AvatarCatalogItem) -> Unit)?,
    private val onAvatarSelected: (AvatarCatalogItem) -> Unit,
    private val entryAvatarId: String?,
) {

    @Composable
    fun invoke(parent: LazyGridItemScope, index: Int) {
        val avatar = items[index]
        val isSelected = avatar.id == selectedAvatarId
        // getValue throws if the map has no entry for this id, so avatarRequesters must hold a
        // requester for every avatar in items.
        val avatarRequester = avatarRequesters.getValue(avatar.id)
        val isEntryItem = avatar.id == entryAvatarId
        // With columnCount 4, index 4 gets only the left requester (4 % 4 == 0, but 4 is not below
        // 4), and index 6 gets neither, storing filteredAvatars[4] as the row start.
        AvatarGridItem(
            avatar = avatar,
            isSelected = isSelected,
            focusRequester = avatarRequester,
            sidebarRequester = if (isEntryItem) entryFocusRequester else null,
            upRequester = if (index < columnCount) selectedCategoryRequester else null,
            leftRequester = if (index % columnCount == 0) leftFocusRequester else null,
            onFocused = { focused ->
                if (focused) {
                    // Remember the first avatar of the focused row
                    lastFocusedAvatarId.value =
                        filteredAvatars[index - (index % columnCount)].id
                    onAvatarFocused?.invoke(avatar)
                }
            },
            onClick = {
                onAvatarSelected(avatar)
            },
        )
    }
}
