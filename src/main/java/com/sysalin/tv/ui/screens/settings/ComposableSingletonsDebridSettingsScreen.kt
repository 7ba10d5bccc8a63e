/*
 * Holds fixed composable content for items in a lazy settings list: two informational notices and
 * four section labels. Each lambda looks up its string resource when it is composed, so the text
 * follows the current configuration.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sysalin.tv.R

/**
 * Because this is an object, each lambda is created once and every caller shares that same
 * instance.
 */
object ComposableSingletonsDebridSettingsScreen {
    /**
     * The LazyItemScope receiver lets each of these be passed directly as the content of a lazy
     * list item.
     */
    internal val experimentalNotice: @Composable LazyItemScope.() -> Unit = {
        DebridInfoText(stringResource(R.string.debrid_experimental_notice))
    }

    internal val addKeyFirstNotice: @Composable LazyItemScope.() -> Unit = {
        DebridInfoText(stringResource(R.string.debrid_add_key_first))
    }

    internal val accountSectionLabel: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_account))
    }

    internal val instantPlaybackSectionLabel: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_instant_playback))
    }

    internal val formattingSectionLabel: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_formatting))
    }

    internal val filtersSectionLabel: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_filters))
    }
}
