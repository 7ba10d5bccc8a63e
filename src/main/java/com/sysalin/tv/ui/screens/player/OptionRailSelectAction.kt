/*
 * Turns a click on a subtitle option into the callback for its kind, passing the option id with
 * either its internal track index or its addon subtitle.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.domain.model.Subtitle

internal class OptionRailSelectAction(
    private val option: SubtitleOptionRailItem,
    private val onInternalTrackSelected: (String, Int) -> Unit,
    private val onAddonSubtitleSelected: (String, Subtitle) -> Unit
) : () -> Unit {
    override fun invoke() {
        // An option whose kind-specific field is null makes no call at all.
        when (option.kind) {
            SubtitleOptionKind.INTERNAL -> option.internalTrackIndex?.let { index ->
                onInternalTrackSelected(option.id, index)
            }
            SubtitleOptionKind.ADDON -> option.addonSubtitle?.let { subtitle ->
                onAddonSubtitleSelected(option.id, subtitle)
            }
        }
    }
}
