/*
 * Turns moveFocusToStyleRail and its fifteen arguments into a no-argument callback. Nine of them
 * are MutableState holders, including the per-key option focus memory, the selection states, the
 * rail reveal flag and the style focus token, and they are shared with the caller. The other six,
 * the libass flag, option list, target key, style settings, HDR flag and requester map, are
 * captured when the instance is built.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.data.local.SubtitleStyleSettings

/**
 * The captured plain values do not follow later recompositions, so the instance must be rebuilt
 * whenever the style settings, HDR editing mode, option list or requester map change.
 */
internal class MoveFocusToStyleRailAction(
    private val isStyleDisabledByLibass: Boolean,
    private val subtitleOptions: List<SubtitleOptionRailItem>,
    private val styleTargetKey: String,
    private val optionFocusMemory: MutableState<Map<String, String>>,
    private val selectedLanguageKey: MutableState<String?>,
    private val selectedOptionId: MutableState<String?>,
    private val styleEntryOptionId: MutableState<String?>,
    private val revealStyleRail: MutableState<Boolean>,
    private val subtitleStyle: SubtitleStyleSettings,
    private val isEditingHdrStyle: Boolean,
    private val styleRequesters: Map<String, FocusRequester>,
    private val pendingStyleFocusKey: MutableState<String?>,
    private val activeRail: MutableState<OverlayFocusRail>,
    private val activeStyleFocusKey: MutableState<String?>,
    private val styleFocusToken: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        moveFocusToStyleRail(
            isStyleDisabledByLibass = isStyleDisabledByLibass,
            subtitleOptions = subtitleOptions,
            styleTargetKey = styleTargetKey,
            optionFocusMemory = optionFocusMemory,
            selectedLanguageKey = selectedLanguageKey,
            selectedOptionId = selectedOptionId,
            styleEntryOptionId = styleEntryOptionId,
            revealStyleRail = revealStyleRail,
            subtitleStyle = subtitleStyle,
            isEditingHdrStyle = isEditingHdrStyle,
            styleRequesters = styleRequesters,
            pendingStyleFocusKey = pendingStyleFocusKey,
            activeRail = activeRail,
            activeStyleFocusKey = activeStyleFocusKey,
            styleFocusToken = styleFocusToken
        )
    }
}
