/*
 * Renders one provider row of a lazy list as a TV card whose click adds or removes that provider's
 * key from a set of selected keys. The selection lives in a MutableState set owned by the caller,
 * so every row reads and replaces the same set. Membership in that set drives the card color, the
 * text color, the check icon and the selected semantics. Only the row whose key equals focusedItem
 * gets the focus requester, so a focus request lands on that row.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.ui.theme.SysalinTheme

class StreamAutoPlayProviderItemContent(
    private val items: List<String>,
    private val focusedItem: String?,
    private val focusRequester: FocusRequester,
    private val selectedState: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val providerKey: String = items[i]
        // Selection is matched by string equality, so duplicate keys in items share one selected
        // state.
        val isSelected: Boolean = (selectedState.value.contains(providerKey))
        // When focusedItem is null or not present in items, no row gets the focus requester.
        val itemModifier: Modifier = (Modifier.fillMaxWidth())
            .then(if ((providerKey == focusedItem)) {
                Modifier.focusRequester(focusRequester)
            } else {
                Modifier
            })
        // Remembered per isSelected, so the lambda is rebuilt only when the selection flips. The
        // false passed below means descendants' semantics are not merged into the card.
        val semantics: SemanticsPropertyReceiver.() -> Unit = remember(isSelected) {
            { selected = isSelected }
        }
        Card(
            // Toggles this provider in the selection
            onClick = remember(selectedState, isSelected, providerKey) {
                {
                    // The set is replaced rather than mutated, so the state write is observed and
                    // rows recompose. For example, clicking B with {A} selected gives {A, B}, and
                    // clicking B again gives {A}. Because isSelected is a remember key, the lambda
                    // always sees the current membership.
                    selectedState.value = if (isSelected) {
                        selectedState.value - providerKey
                    } else {
                        selectedState.value + providerKey
                    }
                }
            },
            modifier = itemModifier.semantics(false, semantics),
            shape = CardDefaults.shape(RoundedCornerShape(10.dp)),
            colors = CardDefaults.colors(
                containerColor = (if (isSelected) {
                    // A selected card keeps the focus background even when unfocused, so the
                    // selection stays visible as focus moves elsewhere.
                    SysalinTheme.colors.focusBackground
                } else {
                    SysalinTheme.colors.backgroundCard
                }),
                focusedContainerColor = SysalinTheme.colors.focusBackground
            ),
            scale = CardDefaults.scale(focusedScale = 1f),
            content = {
                Row(
                    modifier = (Modifier.fillMaxWidth().padding(14.dp)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 lets the label take the remaining width, which pushes the check
                    // icon to the end of the row.
                    Text(
                        text = providerKey,
                        modifier = (Modifier.weight(1f)),
                        color = (if (isSelected) {
                            SysalinTheme.colors.primary
                        } else {
                            SysalinTheme.colors.textPrimary
                        }
                            ),
                        style = (MaterialTheme.typography.bodyMedium)
                    )
                    if ((isSelected)) {
                        // The icon has no content description, since the card's selected semantics
                        // already expose the state.
                        Icon(
                            imageVector = (Icons.Default.Check),
                            contentDescription = null,
                            modifier = (Modifier.height(18.dp)),
                            tint = (SysalinTheme.colors.primary)
                        )
                    }
                }
            }
        )
    }
}
