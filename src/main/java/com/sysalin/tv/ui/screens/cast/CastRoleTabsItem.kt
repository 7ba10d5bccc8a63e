/*
 * Renders one tab of a lazy row of role groups as a TV Surface, built for each index from the
 * list. The selected tab carries the focus requester, so focus can be sent straight to it.
 * Clicking a tab selects it, and so does just moving focus onto it. The colors depend on
 * selection, and any focused tab switches to a white fill with black content.
 */
package com.sysalin.tv.ui.screens.cast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface

import com.sysalin.tv.domain.model.PersonRoleGroup
import com.sysalin.tv.kinohub.KinoHubFilmography
import com.sysalin.tv.ui.theme.SysalinTheme

internal class CastRoleTabsItem(
    private val items: List<PersonRoleGroup>,
    private val selected: Int,
    private val onSelect: (Int) -> Unit,
    private val selectedRequester: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // Unknown role names map to null
        val role = runCatching { KinoHubFilmography.Role.valueOf(group.role) }.getOrNull()
        // Holds the focus flag that RoleTabContent reads. It is remembered for each item so it
        // survives recomposition, and the focus callback below keeps it updated.
        val isFocused = remember { mutableStateOf(false) }
        val isSelected = index == selected
        var appliedModifier: Modifier = Modifier
        if (isSelected) {
            // Only the selected tab is bound to selectedRequester, so requesting that focus lands
            // on the current selection.
            appliedModifier = appliedModifier.focusRequester(selectedRequester)
        }
        // Keyed on onSelect and index, so the lambda stays the same across recompositions unless
        // one of them changes.
        val tabClick = remember(onSelect, index) {
            { onSelect(index) }
        }
        val tabFocusChanged = remember(onSelect, index) {
            { focusState: androidx.compose.ui.focus.FocusState ->
                isFocused.value = focusState.isFocused
                // Focus alone selects a tab. For example, if selected is 2, moving focus to tab 0
                // calls onSelect(0) with no click.
                if (focusState.isFocused) {
                    onSelect(index)
                }
            }
        }
        val surfaceModifier = appliedModifier.onFocusChanged(tabFocusChanged)
        val tabShape = ClickableSurfaceDefaults.shape(
            shape = RoundedCornerShape(10.dp),
        )
        // An unfocused selected tab gets a faint white fill, and the focused colors below replace
        // it.
        val containerColor = if (isSelected) {
            Color.White.copy(alpha = 0.14f)
        } else {
            Color.Transparent
        }
        val contentColor = if (isSelected) Color.White else SysalinTheme.colors.textSecondary

        Surface(
            onClick = tabClick,
            modifier = surfaceModifier,
            shape = tabShape,
            colors = ClickableSurfaceDefaults.colors(
                containerColor = containerColor,
                contentColor = contentColor,
                focusedContainerColor = Color.White,
                focusedContentColor = Color.Black,
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.04f),
            content = { RoleTabContent(role, group, isSelected, isFocused) },
        )
    }
}
