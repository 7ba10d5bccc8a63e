package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sysalin.tv.R

/**
 * Each lambda reads only a string resource and captures nothing, so one stored instance serves
 * every list item using it; content that needs outside state cannot live here.
 */
object `ComposableSingletons$DebridSettingsScreenKt` {
    internal val `lambda$-1218623039`: @Composable LazyItemScope.() -> Unit = {
        DebridInfoText(stringResource(R.string.debrid_experimental_notice))
    }

    internal val `lambda$-1868279249`: @Composable LazyItemScope.() -> Unit = {
        DebridInfoText(stringResource(R.string.debrid_add_key_first))
    }

    internal val `lambda$1670453160`: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_account))
    }

    internal val `lambda$-1909234610`: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_instant_playback))
    }

    internal val `lambda$1629497799`: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_formatting))
    }

    internal val `lambda$-1950189971`: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionLabel(stringResource(R.string.debrid_section_filters))
    }
}
