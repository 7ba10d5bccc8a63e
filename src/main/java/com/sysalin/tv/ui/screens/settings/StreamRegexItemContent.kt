/*
 * Renders one selectable preset card in a lazy list of regex presets. Clicking a card copies its
 * pattern into a regex state shared with the caller and clears the shared error state. The class
 * holds the preset list, a focus requester and two MutableState holders from its caller. Its
 * invoke operator is called once per list index. Each card tracks its own focus to restyle its
 * title, and only index 0 is attached to the external FocusRequester.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The caller owns regex and regexError, so every write made here is seen by any other code reading
 * those same states.
 */
class StreamRegexItemContent(
    private val items: List<Pair<String, String>>,
    private val firstPresetFocusRequester: FocusRequester,
    private val regex: MutableState<String>,
    private val regexError: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws IndexOutOfBoundsException when index is outside the list, so the
        // caller must pass only valid indices; each pair is read as title first, then pattern.
        val (title, pattern) = items[index]
        // This flag is remembered separately for each card, starts false, and is updated by the
        // onFocusChanged modifier below.
        var focused by remember { mutableStateOf(false) }

        // Setting regexError to null on click means choosing a preset never leaves an earlier
        // error message in place.
        Card(
            onClick = {
                regex.value = pattern
                regexError.value = null
            },
            modifier = Modifier
                .onFocusChanged { focused = it.isFocused }
                // Only the first preset receives the initial focus
                .then(
                    if (index == 0) Modifier.focusRequester(firstPresetFocusRequester)
                    else Modifier
                ),
            shape = CardDefaults.shape(shape = RoundedCornerShape(20.dp)),
            colors = CardDefaults.colors(
                containerColor = SysalinTheme.colors.backgroundElevated,
                focusedContainerColor = SysalinTheme.colors.focusBackground
            ),
            scale = CardDefaults.scale(focusedScale = 1.02f),
            border = CardDefaults.border(
                focusedBorder = Border(
                    border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                    shape = RoundedCornerShape(20.dp)
                )
            )
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)
            ) {
                // The colour follows the focused flag, so only the focused card shows its title in
                // the primary text colour.
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = if (focused) SysalinTheme.colors.textPrimary else SysalinTheme.colors.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
