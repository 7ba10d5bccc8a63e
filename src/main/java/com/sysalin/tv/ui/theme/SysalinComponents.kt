/*
 * Holds the fixed layout measurements for the TV UI in one place, grouped into one token object
 * per component: card sizes and focus styling, row spacing, sidebar widths, dialog and settings
 * spacing, and player overlay offsets. A few loose settings and sidebar values sit beside these
 * groups.
 */
package com.sysalin.tv.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Being a Kotlin object, the tokens below are built once, on first access, and the same instance
 * is shared by every reader.
 */
object SysalinComponents {
    /**
     * Every card group uses a 2.dp focused border and a 1.02 focused scale, so a card drawn at
     * that scale goes from 320 to about 326.4 wide. The poster rowCard is 126 by 189, a 2:3 ratio.
     * landscapeRowCard and mediumLandscapeCard carry identical values at 320 by 180, which is
     * 16:9. catalogWideCard's 146 is 260 × 9/16 = 146.25 rounded down. continueWatchingCard keeps
     * the 320 width but is 27 taller, at 207.
     */
    val tokens: SysalinComponentTokens = SysalinComponentTokens(
        rowCard = SysalinCardComponentTokens(
            width = 126.dp,
            height = 189.dp,
            cornerRadius = 12.dp,
            holdImageCornerRadius = 8.dp,
            focusedBorderWidth = 2.dp,
            focusedScale = 1.02f,
        ),
        landscapeRowCard = SysalinCardComponentTokens(
            width = 320.dp,
            height = 180.dp,
            cornerRadius = 16.dp,
            holdImageCornerRadius = 16.dp,
            focusedBorderWidth = 2.dp,
            focusedScale = 1.02f,
        ),
        mediumLandscapeCard = SysalinCardComponentTokens(
            width = 320.dp,
            height = 180.dp,
            cornerRadius = 16.dp,
            holdImageCornerRadius = 16.dp,
            focusedBorderWidth = 2.dp,
            focusedScale = 1.02f,
        ),
        catalogWideCard = SysalinCardComponentTokens(
            width = 260.dp,
            height = 146.dp,
            cornerRadius = 12.dp,
            holdImageCornerRadius = 12.dp,
            focusedBorderWidth = 2.dp,
            focusedScale = 1.02f,
        ),
        continueWatchingCard = SysalinCardComponentTokens(
            width = 320.dp,
            height = 207.dp,
            cornerRadius = 16.dp,
            holdImageCornerRadius = 16.dp,
            focusedBorderWidth = 2.dp,
            focusedScale = 1.02f,
        ),
        row = SysalinRowComponentTokens(
            titleHeight = 48.dp,
            titleBottomPadding = 6.dp,
            itemSpacing = 12.dp,
            contentHorizontalPadding = 14.dp,
        ),
        sidebar = SysalinSidebarComponentTokens(
            collapsedWidth = 72.dp,
            expandedWidth = 196.dp,
            fullscreenWidth = 184.dp,
            fullscreenContentWidth = 230.dp,
            logoHeight = 52.dp,
            controlsPlayerWidth = 148.dp,
            collapsedHorizontalPadding = 22.dp,
            expandedTopPadding = 34.dp,
            fullscreenTopPadding = 30.dp,
            itemSpacing = 14.dp,
        ),
        dialog = SysalinDialogComponentTokens(
            maxWidth = 720.dp,
            padding = 24.dp,
            contentSpacing = 16.dp,
            cornerRadius = 12.dp,
        ),
        settingsDialog = SysalinDialogComponentTokens(
            maxWidth = 420.dp,
            padding = 20.dp,
            contentSpacing = 20.dp,
            cornerRadius = 12.dp,
        ),
        settings = SysalinSettingsComponentTokens(
            rowHorizontalPadding = 28.dp,
            rowVerticalPadding = 18.dp,
            rowMinHeight = 56.dp,
            sectionSpacing = 20.dp,
            itemSpacing = 16.dp,
        ),
        player = SysalinPlayerComponentTokens(
            topOverlayReserve = 52.dp,
            controlsHorizontalPadding = 36.dp,
            controlsBottomMargin = 44.dp,
            controlsWidth = 360.dp,
            panelWidth = 280.dp,
            subtitleVerticalOffset = 4.dp,
        ),
        settingsControlHeight = 52.dp,
        settingsIconSize = 32.dp,
        settingsIconTextSpacing = 20.dp,
        sidebarSubtitleSpacing = 10.dp,
    )
}
