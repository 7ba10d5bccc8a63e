/*
 * Draws one tab button per builder mode. The tab matching uiState.tmdbBuilderMode is styled and
 * announced as selected. Clicking reports the mode through onModeChange. Gaining focus writes the
 * mode into the shared lastFocusedMode state. Each mode needs its own FocusRequester.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme

// Item content for the TMDB builder mode tabs
class TmdbSourceModeItem(
    private val items: List<TmdbBuilderMode>,
    private val uiState: CollectionEditorUiState,
    private val modeFocusRequesters: Map<TmdbBuilderMode, FocusRequester>,
    private val onModeChange: (TmdbBuilderMode) -> Unit,
    private val lastFocusedMode: MutableState<TmdbBuilderMode>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val mode = items[i]
            // Selection comes from the UI state, not from focus, so the focused tab can differ
            // from the selected one.
            val selected = uiState.tmdbBuilderMode == mode
            // The !! lookup below throws if modeFocusRequesters has no entry for this mode, so the
            // map must cover every mode in items.
            Button(
                onClick = { onModeChange(mode) },
                modifier = Modifier
                    .focusRequester(modeFocusRequesters[mode]!!)
                    .semantics {
                        // Role.Tab plus the selected flag lets accessibility services announce
                        // this button as a tab and say whether it is the current one.
                        role = Role.Tab
                        this.selected = selected
                    }
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) lastFocusedMode.value = mode
                    },
                scale = ButtonDefaults.scale(focusedScale = 1f),
                shape = ButtonDefaults.shape(RoundedCornerShape(SysalinTheme.radii.md)),
                colors = ButtonDefaults.colors(
                    containerColor = if (selected) {
                        // Selected tabs get a translucent secondary fill. When a tab is focused,
                        // the focused colors below replace both cases.
                        SysalinTheme.colors.secondary.copy(alpha = 0.3f)
                    } else {
                        SysalinTheme.colors.backgroundCard
                    },
                    contentColor = if (selected) {
                        SysalinTheme.colors.secondary
                    } else {
                        SysalinTheme.colors.textSecondary
                    },
                    focusedContainerColor = SysalinTheme.colors.focusBackground,
                    focusedContentColor = SysalinTheme.colors.primary
                )
            ) {
                Text(tmdbModeLabel(mode))
            }
    }
}
