package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.data.local.SubtitleStyleSettings
import com.sysalin.tv.domain.model.Subtitle

/** The three rails of the subtitle overlay, left to right. */
enum class OverlayFocusRail { LANGUAGE, OPTION, STYLE }

enum class SubtitleOptionKind { INTERNAL, ADDON }

/** A language of the left rail; [key] is its code, or "__off__" for subtitles off. */
data class SubtitleLanguageRailItem(
    val key: String,
    val label: String,
    val count: Int = 0,
)

/** One subtitle of the chosen language: an embedded track or an addon file. */
data class SubtitleOptionRailItem(
    val id: String,
    val languageKey: String,
    val label: String,
    val kind: SubtitleOptionKind,
    val internalTrackIndex: Int? = null,
    val addonSubtitle: Subtitle? = null,
    val detail: String? = null,
    val isSelected: Boolean = false,
)

/*
 * Focus moves between the rails are requests: the target id is stored as pending and a token
 * bumped; the rail composable reacts to the token and focuses the pending item once it is laid out.
 */

internal fun moveFocusToOptionRail(
    optionTargetId: String,
    lastFocusedLanguageKey: MutableState<String?>,
    selectedLanguageKey: MutableState<String?>,
    optionEntryLanguageKey: MutableState<String?>,
    subtitleOptions: List<SubtitleOptionRailItem>,
    pendingOptionFocusId: MutableState<String?>,
    pendingOptionFocusLanguageKey: MutableState<String?>,
    activeRail: MutableState<OverlayFocusRail>,
    activeOptionFocusId: MutableState<String?>,
    optionFocusToken: MutableState<Int>,
) {
    // Entering from the language rail selects the language last focused there.
    val languageKey = lastFocusedLanguageKey.value ?: selectedLanguageKey.value
    if (languageKey != null) selectedLanguageKey.value = languageKey
    optionEntryLanguageKey.value = languageKey
    val target = subtitleOptions.firstOrNull { it.id == optionTargetId }
        ?: subtitleOptions.firstOrNull { it.languageKey == languageKey }
        ?: return
    pendingOptionFocusId.value = target.id
    pendingOptionFocusLanguageKey.value = target.languageKey
    activeRail.value = OverlayFocusRail.OPTION
    activeOptionFocusId.value = target.id
    optionFocusToken.value += 1
}

internal fun moveFocusBackToOptionRail(
    optionTargetId: String,
    styleEntryOptionId: MutableState<String?>,
    subtitleOptions: List<SubtitleOptionRailItem>,
    selectedLanguageKey: MutableState<String?>,
    pendingOptionFocusId: MutableState<String?>,
    pendingOptionFocusLanguageKey: MutableState<String?>,
    activeRail: MutableState<OverlayFocusRail>,
    activeOptionFocusId: MutableState<String?>,
    optionFocusToken: MutableState<Int>,
) {
    // Leaving the style rail returns to the option it was entered from.
    val targetId = styleEntryOptionId.value ?: optionTargetId
    val target = subtitleOptions.firstOrNull { it.id == targetId }
        ?: subtitleOptions.firstOrNull { it.languageKey == selectedLanguageKey.value }
        ?: return
    styleEntryOptionId.value = null
    pendingOptionFocusId.value = target.id
    pendingOptionFocusLanguageKey.value = target.languageKey
    activeRail.value = OverlayFocusRail.OPTION
    activeOptionFocusId.value = target.id
    optionFocusToken.value += 1
}

internal fun moveFocusToLanguageRail(
    optionEntryLanguageKey: MutableState<String?>,
    languageItems: List<SubtitleLanguageRailItem>,
    pendingLanguageFocusKey: MutableState<String?>,
    languageFocusToken: MutableState<Int>,
) {
    // Back to the language the option rail was entered from.
    val key = optionEntryLanguageKey.value?.takeIf { entry -> languageItems.any { it.key == entry } }
        ?: languageItems.firstOrNull()?.key
        ?: return
    pendingLanguageFocusKey.value = key
    languageFocusToken.value += 1
}

internal fun moveFocusToStyleRail(
    isStyleDisabledByLibass: Boolean,
    subtitleOptions: List<SubtitleOptionRailItem>,
    styleTargetKey: String,
    optionFocusMemory: MutableState<Map<String, String>>,
    selectedLanguageKey: MutableState<String?>,
    selectedOptionId: MutableState<String?>,
    styleEntryOptionId: MutableState<String?>,
    revealStyleRail: MutableState<Boolean>,
    subtitleStyle: SubtitleStyleSettings,
    isEditingHdrStyle: Boolean,
    styleRequesters: Map<String, FocusRequester>,
    pendingStyleFocusKey: MutableState<String?>,
    activeRail: MutableState<OverlayFocusRail>,
    activeStyleFocusKey: MutableState<String?>,
    styleFocusToken: MutableState<Int>,
) {
    // libass draws the file's own styles, so the style rail has nothing to edit then.
    if (isStyleDisabledByLibass) return
    val optionId = selectedOptionId.value?.takeIf { id -> subtitleOptions.any { it.id == id } } ?: return
    styleEntryOptionId.value = optionId
    selectedLanguageKey.value?.let { language -> optionFocusMemory.value = optionFocusMemory.value + (language to optionId) }
    revealStyleRail.value = true
    // Only controls on screen have requesters; a missing target falls back to the first control.
    val key = styleTargetKey.takeIf { it in styleRequesters }
        ?: styleRequesters.keys.firstOrNull()
        ?: return
    pendingStyleFocusKey.value = key
    activeRail.value = OverlayFocusRail.STYLE
    activeStyleFocusKey.value = key
    styleFocusToken.value += 1
}

internal fun requestOptionFocus(
    subtitleOptions: List<SubtitleOptionRailItem>,
    selectedLanguageKey: MutableState<String?>,
    pendingOptionFocusId: MutableState<String?>,
    pendingOptionFocusLanguageKey: MutableState<String?>,
    activeRail: MutableState<OverlayFocusRail>,
    activeOptionFocusId: MutableState<String?>,
    optionFocusToken: MutableState<Int>,
    preferredOptionId: String?,
    preferredLanguageKey: String?,
    source: String,
) {
    val target = subtitleOptions.firstOrNull { it.id == preferredOptionId }
        ?: subtitleOptions.firstOrNull { it.languageKey == preferredLanguageKey }
        ?: return
    selectedLanguageKey.value = target.languageKey
    pendingOptionFocusId.value = target.id
    pendingOptionFocusLanguageKey.value = target.languageKey
    activeRail.value = OverlayFocusRail.OPTION
    activeOptionFocusId.value = target.id
    optionFocusToken.value += 1
}

internal fun requestLanguageFocus(
    languageItems: List<SubtitleLanguageRailItem>,
    pendingLanguageFocusKey: MutableState<String?>,
    languageFocusToken: MutableState<Int>,
    preferredLanguageKey: String?,
) {
    val key = languageItems.firstOrNull { it.key == preferredLanguageKey }?.key ?: languageItems.firstOrNull()?.key ?: return
    pendingLanguageFocusKey.value = key
    languageFocusToken.value += 1
}
