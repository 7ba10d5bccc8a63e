/*
 * Packs every argument of moveFocusBackToOptionRail into an object that can be passed wherever a
 * no-argument callback is expected. The MutableState fields are holders shared with the caller, so
 * whatever the call writes is seen by whoever owns them. The target id and option list are fixed
 * at construction, so a new instance is needed when they change.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState

internal class MoveFocusBackToOptionRailAction(
    private val optionTargetId: String,
    private val styleEntryOptionId: MutableState<String?>,
    private val subtitleOptions: List<SubtitleOptionRailItem>,
    private val selectedLanguageKey: MutableState<String?>,
    private val pendingOptionFocusId: MutableState<String?>,
    private val pendingOptionFocusLanguageKey: MutableState<String?>,
    private val activeRail: MutableState<OverlayFocusRail>,
    private val activeOptionFocusId: MutableState<String?>,
    private val optionFocusToken: MutableState<Int>
) : () -> Unit {
    /**
     * Each call delegates with the same captured arguments.
     */
    override fun invoke() {
        moveFocusBackToOptionRail(
            optionTargetId = optionTargetId,
            styleEntryOptionId = styleEntryOptionId,
            subtitleOptions = subtitleOptions,
            selectedLanguageKey = selectedLanguageKey,
            pendingOptionFocusId = pendingOptionFocusId,
            pendingOptionFocusLanguageKey = pendingOptionFocusLanguageKey,
            activeRail = activeRail,
            activeOptionFocusId = activeOptionFocusId,
            optionFocusToken = optionFocusToken
        )
    }
}
