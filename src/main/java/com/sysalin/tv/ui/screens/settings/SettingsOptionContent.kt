/*
 * Draws one option card's body as a row inside the caller's ColumnScope. A weighted text column
 * comes first, then optional trailing text, then a check mark. The isSelected flag drives the
 * title colour and whether the check appears. SettingsSingleChoiceItem creates one instance per
 * card and runs it through with(...) { invoke() }, because invoke is a member extension on
 * ColumnScope. The Card's selected semantics there carries the choice for accessibility, since the
 * icon has no description.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme

// Card body of a single-choice option: title, optional description, trailing text and a check mark when selected.
internal class SettingsOptionContent(
    private val option: SettingsPickerOption,
    private val isSelected: Boolean,
) {
    /**
     * A ColumnScope extension, so it can only run where a ColumnScope receiver is in scope, such
     * as the card content lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(SysalinTheme.spacing.lg),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives the text column all width left after the trailing text and
                    // check mark, which pushes those two to the row's end edge.
                    Column(
                        modifier = Modifier.weight(1f),
                    ) {
                        // A selected option's title uses the primary colour, matching the check
                        // mark tint.
                        Text(
                            text = option.label,
                            style = MaterialTheme.typography.bodyLarge,
                            color = if (isSelected) SysalinTheme.colors.primary else SysalinTheme.colors.textPrimary,
                            fontFamily = option.titleFontFamily,
                        )
                        // A null, empty or whitespace-only description skips the spacer too, so no
                        // stray gap is left under the title.
                        if (!option.description.isNullOrBlank()) {
                            Spacer(modifier = Modifier.height(SysalinTheme.spacing.xs))
                            Text(
                                text = option.description,
                                style = MaterialTheme.typography.bodySmall,
                                color = SysalinTheme.colors.textSecondary,
                            )
                        }
                    }

                    // The leading spacer sits inside the check, so a blank trailing text adds no
                    // horizontal gap.
                    if (!option.trailingText.isNullOrBlank()) {
                        Spacer(modifier = Modifier.width(SysalinTheme.spacing.md))
                        Text(
                            text = option.trailingText,
                            style = MaterialTheme.typography.bodySmall,
                            color = SysalinTheme.colors.textSecondary,
                        )
                    }

                    // Only the selected option shows the check. Its spacer keeps the mark apart
                    // from the trailing text or the title column.
                    if (isSelected) {
                        Spacer(modifier = Modifier.width(SysalinTheme.spacing.md))
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = SysalinTheme.colors.primary,
                        )
                    }
                }
    }
}
