/*
 * Declares immutable groups of dimensions, one per component, nested under SysalinComponentTokens.
 * SysalinTheme.components exposes that object from SysalinComponents.tokens. The five card fields
 * share one card type, and dialog and settingsDialog share one dialog type. Changing a type
 * therefore touches every field that uses it. Every field except actionSpacing has no default, so
 * each instance must supply all values.
 */
package com.sysalin.tv.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The layout tokens of SysalinComponents.tokens, grouped by component. */
@Immutable
data class SysalinComponentTokens(
    val rowCard: SysalinCardComponentTokens,
    val landscapeRowCard: SysalinCardComponentTokens,
    val mediumLandscapeCard: SysalinCardComponentTokens,
    val catalogWideCard: SysalinCardComponentTokens,
    val continueWatchingCard: SysalinCardComponentTokens,
    val row: SysalinRowComponentTokens,
    val sidebar: SysalinSidebarComponentTokens,
    val dialog: SysalinDialogComponentTokens,
    val settingsDialog: SysalinDialogComponentTokens,
    val settings: SysalinSettingsComponentTokens,
    val player: SysalinPlayerComponentTokens,
    val settingsControlHeight: Dp,
    val settingsIconSize: Dp,
    val settingsIconTextSpacing: Dp,
    val sidebarSubtitleSpacing: Dp,
)

/**
 * Shared by all five card fields. focusedScale is a plain Float factor rather than a Dp, and
 * holdImageCornerRadius is kept apart from cornerRadius.
 */
@Immutable
data class SysalinCardComponentTokens(
    val width: Dp,
    val height: Dp,
    val cornerRadius: Dp,
    val holdImageCornerRadius: Dp,
    val focusedBorderWidth: Dp,
    val focusedScale: Float,
)

/**
 * Spacing for a titled row: the title's height and gap, the gap between items, and the side
 * padding of the content.
 */
@Immutable
data class SysalinRowComponentTokens(
    val titleHeight: Dp,
    val titleBottomPadding: Dp,
    val itemSpacing: Dp,
    val contentHorizontalPadding: Dp,
)

/**
 * Holds separate widths and top paddings per sidebar state, plus the logo height and item spacing.
 */
@Immutable
data class SysalinSidebarComponentTokens(
    val collapsedWidth: Dp,
    val expandedWidth: Dp,
    val fullscreenWidth: Dp,
    val fullscreenContentWidth: Dp,
    val logoHeight: Dp,
    val controlsPlayerWidth: Dp,
    val collapsedHorizontalPadding: Dp,
    val expandedTopPadding: Dp,
    val fullscreenTopPadding: Dp,
    val itemSpacing: Dp,
)

/** actionSpacing is the gap between a dialog's action buttons. */
@Immutable
data class SysalinDialogComponentTokens(
    val maxWidth: Dp,
    val padding: Dp,
    val contentSpacing: Dp,
    val cornerRadius: Dp,
    val actionSpacing: Dp = 12.dp,
)

/**
 * Padding, minimum height and spacing for settings rows and sections; these differ from the
 * settings-prefixed fields on the parent object.
 */
@Immutable
data class SysalinSettingsComponentTokens(
    val rowHorizontalPadding: Dp,
    val rowVerticalPadding: Dp,
    val rowMinHeight: Dp,
    val sectionSpacing: Dp,
    val itemSpacing: Dp,
)

/**
 * Reserved space and sizes for the player overlay, controls, side panel and subtitle offset.
 */
@Immutable
data class SysalinPlayerComponentTokens(
    val topOverlayReserve: Dp,
    val controlsHorizontalPadding: Dp,
    val controlsBottomMargin: Dp,
    val controlsWidth: Dp,
    val panelWidth: Dp,
    val subtitleVerticalOffset: Dp,
)
