/*
 * Pairs a subtitle URL with its loaded subtitle as a Kotlin Pair.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal fun pairUrlWithSubtitle(
    url: String,
    subtitle: AutomaticSubtitleSync.LoadedSubtitle
): Pair<String, AutomaticSubtitleSync.LoadedSubtitle> = url to subtitle
