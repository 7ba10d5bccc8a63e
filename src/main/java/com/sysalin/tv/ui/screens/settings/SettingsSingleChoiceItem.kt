/*
 * Renders one row of a lazy single-choice list from its index. The row is a Card for items[index],
 * marked selected when its value equals selectedValue. Clicks go through SettingsOptionClick to
 * onOptionSelected. The Card's body is filled by SettingsOptionContent.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import com.sysalin.tv.ui.theme.SysalinTheme

// Item content of the single-choice dialog list; only the item at focusedIndex gets the focus requester.
internal class SettingsSingleChoiceItem(
    private val items: List<SettingsPickerOption>,
    private val selectedValue: Any?,
    private val focusedIndex: Int,
    private val focusRequester: FocusRequester,
    private val onOptionSelected: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
                val option = items[index]
                // Uses == equality, so a null selectedValue matches an option whose value is null.
                // Options sharing one value are all marked selected.
                val isSelected = option.value == selectedValue
                val itemModifier = Modifier
                    .fillMaxWidth()
                    .then(if (index == focusedIndex) Modifier.focusRequester(focusRequester) else Modifier)

                Card(
                    onClick = SettingsOptionClick(onOptionSelected = onOptionSelected, option = option),
                    modifier = itemModifier.semantics { selected = isSelected },
                    shape = CardDefaults.shape(shape = RoundedCornerShape(10.dp)),
                    colors = CardDefaults.colors(
                        containerColor = if (isSelected) SysalinTheme.colors.focusBackground else SysalinTheme.colors.backgroundCard,
                        focusedContainerColor = SysalinTheme.colors.focusBackground,
                    ),
                    scale = CardDefaults.scale(focusedScale = 1f),
                    content = { with(SettingsOptionContent(option, isSelected)) { invoke() } },
                )
    }
}
