package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.core.player.SubtitleFont
import com.sysalin.tv.core.player.SubtitleFontStore
import com.sysalin.tv.core.player.SubtitleFonts

/**
 * The font ids offered by the font chooser: the built-in families first, then the
 * installed subtitle fonts by id.
 */
fun subtitleFontIds(fonts: List<SubtitleFont>): List<String> =
    SubtitleFonts.builtIn + fonts.map { it.id }

/** Display label for a font id — resolves installed ids to their name. */
@Composable
fun subtitleFontLabel(fontId: String, fonts: List<SubtitleFont>): String = when {
    // Built-in ids are matched first, so an installed font using "serif" or "mono" still gets the
    // built-in label.
    fontId == "serif" -> stringResource(R.string.sub_font_serif)
    fontId == "mono" -> stringResource(R.string.sub_font_mono)
    else -> fonts.firstOrNull { it.id == fontId }?.name
        ?: stringResource(R.string.sub_font_default)
}

/** Observes the installed subtitle fonts, refreshing whenever the set changes. */
@Composable
fun rememberSubtitleFonts(): List<SubtitleFont> {
    val context = LocalContext.current
    // Keyed on context so the store lookup runs once per context, not on every recomposition.
    val store = remember(context) { SubtitleFontStore.get(context) }
    return store.fonts.collectAsState().value
}
