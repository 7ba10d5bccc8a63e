/*
 * On each opening of the subtitle overlay, this chooses which rail gets first focus, based on the
 * language and option the session started with. When the starting language is not the literal
 * "__off__" key and an option is selected, focus is requested on the option rail for that pair.
 * Otherwise focus is requested on the language rail at the starting language key. The shared
 * MutableState holders and tokens are passed straight to the request helpers, and each branch logs
 * its choice under the SubtitleFocus tag first.
 */
package com.sysalin.tv.ui.screens.player

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun subtitleOverlayOpenFocus(
    visible: Boolean,
    sessionInitialLanguageKey: String,
    sessionInitialSelectedOptionId: String?,
    subtitleOptions: List<SubtitleOptionRailItem>,
    selectedLanguageKey: MutableState<String?>,
    pendingOptionFocusId: MutableState<String?>,
    pendingOptionFocusLanguageKey: MutableState<String?>,
    activeRail: MutableState<OverlayFocusRail>,
    activeOptionFocusId: MutableState<String?>,
    optionFocusToken: MutableState<Int>,
    languageItems: List<SubtitleLanguageRailItem>,
    pendingLanguageFocusKey: MutableState<String?>,
    languageFocusToken: MutableState<Int>
) {
    // The effect is keyed only on visible, so the choice runs once per opening and is not redone
    // while the overlay stays open; closing just returns.
    LaunchedEffect(visible) {
        if (!visible) return@LaunchedEffect
        // If the key is "__off__" or no option is selected, there is no option to land on, so the
        // else branch runs. For example, key "en" with a null option goes to the language rail.
        if (sessionInitialLanguageKey != "__off__" && sessionInitialSelectedOptionId != null) {
            Log.d(
                "SubtitleFocus",
                "overlay_open focus=option selectedLanguage=$sessionInitialLanguageKey selectedOption=${sessionInitialSelectedOptionId} showStyle=${sessionInitialSelectedOptionId != null}"
            )
            requestOptionFocus(
                subtitleOptions = subtitleOptions,
                selectedLanguageKey = selectedLanguageKey,
                pendingOptionFocusId = pendingOptionFocusId,
                pendingOptionFocusLanguageKey = pendingOptionFocusLanguageKey,
                activeRail = activeRail,
                activeOptionFocusId = activeOptionFocusId,
                optionFocusToken = optionFocusToken,
                preferredOptionId = sessionInitialSelectedOptionId,
                preferredLanguageKey = sessionInitialLanguageKey,
                source = "overlay_open"
            )
        } else {
            Log.d(
                "SubtitleFocus",
                "overlay_open focus=language selectedLanguage=$sessionInitialLanguageKey showOption=${sessionInitialLanguageKey != "__off__"} showStyle=${sessionInitialSelectedOptionId != null}"
            )
            // The starting key is passed even when it is "__off__", so that row can still be the
            // target.
            requestLanguageFocus(
                languageItems = languageItems,
                pendingLanguageFocusKey = pendingLanguageFocusKey,
                languageFocusToken = languageFocusToken,
                preferredLanguageKey = sessionInitialLanguageKey
            )
        }
    }
}
