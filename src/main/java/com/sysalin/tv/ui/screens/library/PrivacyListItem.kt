/*
 * Renders the option at index in items as a button whose click only reports that option through
 * onPrivacyChanged. Both the highlight and the radio selection come from comparing the option with
 * state.privacy, so the caller must update that state for a change to show. While pending is true,
 * every option is disabled.
 */
package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.ui.theme.SysalinTheme

// One privacy option shown as a radio-style button; the selected option uses
// the focus background as its container color.
@Composable
fun LazyItemScope.PrivacyListItem(
    items: List<LibraryListPrivacy>,
    index: Int,
    state: LibraryListEditorState,
    pending: Boolean,
    onPrivacyChanged: (LibraryListPrivacy) -> Unit,
) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val privacy = items[index]
        val selected = privacy == state.privacy
        Button(
            onClick = {
                onPrivacyChanged(privacy)
            },
            modifier = Modifier.semantics {
                role = Role.RadioButton
                this.selected = privacy == state.privacy
            },
            enabled = !pending,
            colors = ButtonDefaults.colors(
                containerColor = if (selected) {
                    SysalinTheme.colors.focusBackground
                } else {
                    SysalinTheme.colors.backgroundCard
                },
                contentColor = SysalinTheme.colors.textPrimary,
            ),
        ) {
            // The label is apiValue with only its first character uppercased, so a value like
            // "private" becomes "Private"; an empty apiValue gives an empty label.
            Text(
                text = privacy.apiValue.replaceFirstChar { char ->
                    char.uppercase()
                },
            )
        }
}
