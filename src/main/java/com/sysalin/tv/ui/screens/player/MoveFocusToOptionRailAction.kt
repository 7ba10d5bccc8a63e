/*
 * Binds every argument of moveFocusToOptionRail into a reusable no-argument callback. The
 * language-key states, the pending option focus states, the active rail and the focus token are
 * MutableState holders shared with the caller, so moveFocusToOptionRail's writes reach it
 * directly. optionTargetId and subtitleOptions are taken once at construction and go stale if the
 * caller's values change.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState

internal class MoveFocusToOptionRailAction(
    private val optionTargetId: String,
    private val lastFocusedLanguageKey: MutableState<String?>,
    private val selectedLanguageKey: MutableState<String?>,
    private val optionEntryLanguageKey: MutableState<String?>,
    private val subtitleOptions: List<SubtitleOptionRailItem>,
    private val pendingOptionFocusId: MutableState<String?>,
    private val pendingOptionFocusLanguageKey: MutableState<String?>,
    private val activeRail: MutableState<OverlayFocusRail>,
    private val activeOptionFocusId: MutableState<String?>,
    private val optionFocusToken: MutableState<Int>
) : () -> Unit {
    /**
     * Repeated triggers reuse this instance, and each one passes the same holders again.
     */
    override fun invoke() {
        moveFocusToOptionRail(
            optionTargetId = optionTargetId,
            lastFocusedLanguageKey = lastFocusedLanguageKey,
            selectedLanguageKey = selectedLanguageKey,
            optionEntryLanguageKey = optionEntryLanguageKey,
            subtitleOptions = subtitleOptions,
            pendingOptionFocusId = pendingOptionFocusId,
            pendingOptionFocusLanguageKey = pendingOptionFocusLanguageKey,
            activeRail = activeRail,
            activeOptionFocusId = activeOptionFocusId,
            optionFocusToken = optionFocusToken
        )
    }
}
