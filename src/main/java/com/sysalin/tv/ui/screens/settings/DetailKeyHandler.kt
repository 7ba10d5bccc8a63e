/*
 * Handles key events in the detail pane. Every directional key-down drops any pending rail focus
 * restore. The key toward content (Right, or Left in RTL) opens the focused tab's visible section
 * through onSectionClick and consumes the event.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.Job

internal class DetailKeyHandler(
    private val isRtl: Boolean,
    private val onSectionClick: (SettingsSectionSpec) -> Unit,
    private val railFocusAttempt: MutableLongState,
    private val railFocusJob: MutableState<Job?>,
    private val railRestoringCategory: MutableState<SettingsCategory?>,
    private val focusedTabCategory: MutableState<SettingsCategory?>,
    private val selectedCategory: MutableState<SettingsCategory?>,
    private val allowDetailAutofocus: MutableState<Boolean>,
    private val visibleSections: List<SettingsSectionSpec>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key.isDirection) {
            // Incrementing the counter, cancelling and clearing the stored job, and clearing the
            // restoring category together drop the pending rail focus restore.
            railFocusAttempt.longValue = railFocusAttempt.longValue + 1L
            railFocusJob.value?.cancel()
            railFocusJob.value = null
            railRestoringCategory.value = null
        }
        val moveToContentKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight
        // Key-ups and all other keys return false, so they pass on unconsumed.
        if (event.type != KeyEventType.KeyDown || event.key != moveToContentKey) {
            return false
        }
        // An already selected tab whose details may autofocus needs no new click
        val sectionToAutofocus = focusedTabCategory.value
            ?.takeIf { focused ->
                val selected = selectedCategory.value
                // E.g. focused A and selected B gives A and a click. Focused and selected both A
                // with autofocus allowed gives null and no click.
                focused != selected || !allowDetailAutofocus.value
            }
        val sectionMatch = sectionToAutofocus?.let { category ->
            visibleSections.firstOrNull { it.category == category }
        }
        if (sectionMatch != null) {
            onSectionClick(sectionMatch)
        } else {
            // With no matching visible section, the key is not consumed and detail autofocus is
            // turned back on.
            allowDetailAutofocus.value = true
            return false
        }
        return true
    }
}
