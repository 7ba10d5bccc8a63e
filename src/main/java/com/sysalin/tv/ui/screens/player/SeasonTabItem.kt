/*
 * Draws one season pill in a TV season row and leaves the selection state to the caller. A click
 * reports the season through onSeasonSelected. Moving focus onto a season that is not selected
 * writes it into pendingSeasonDelegate. The pill whose index equals focusEntryIndex is bound to
 * the shared FocusRequester, so the caller can move focus into the row. A remembered hasFocus flag
 * picks the label colour, and AnimatedContent animates the label when the season value changes.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinPrimitives
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * This never changes selectedSeason itself, so the pill only shows as selected once the caller
 * passes the new value back in.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun LazyItemScope.SeasonTabItem(
    season: Int,
    index: Int,
    selectedSeason: Int?,
    focusEntryIndex: Int,
    selectedTabFocusRequester: FocusRequester,
    onSeasonSelected: (Int) -> Unit,
    pendingSeasonDelegate: MutableState<Int?>
) {
    // A null selectedSeason matches no season, so every pill then renders as unselected.
    val isSelected = selectedSeason == season
    // Remembered for each item so the focus handler can tell a real focus gain (false to true)
    // from repeated callbacks while focus stays put.
    var hasFocus by remember { mutableStateOf(false) }
    // Only one index is bound to the requester: with focusEntryIndex 2, requestFocus on
    // selectedTabFocusRequester lands on the third pill.
    val anchorModifier = if (index == focusEntryIndex) {
        Modifier.focusRequester(selectedTabFocusRequester)
    } else {
        Modifier
    }

    // focusedScale 1f keeps the pill the same size when focused, so only the colours and the
    // focus-ring border show focus.
    Card(
        onClick = {
            onSeasonSelected(season)
        },
        modifier = anchorModifier
            .semantics { selected = isSelected }
            .onFocusChanged { state ->
                val nowFocused = state.isFocused
                // Gaining focus on a season other than the selected one marks it as pending
                if (nowFocused && !hasFocus) {
                    // Focusing the season that is already selected leaves pendingSeasonDelegate as
                    // it is, so an earlier pending value is kept.
                    if (selectedSeason != season) {
                        pendingSeasonDelegate.value = season
                    }
                }
                // This is updated after the check so the check compares against the previous focus
                // state.
                hasFocus = nowFocused
            }
            .semantics { this.selected = isSelected },
        shape = CardDefaults.shape(shape = RoundedCornerShape(SysalinTheme.spacing.xl)),
        colors = CardDefaults.colors(
            containerColor = if (isSelected) SysalinPrimitives.neutral100 else SysalinTheme.colors.backgroundCard,
            focusedContainerColor = if (isSelected) Color.White else SysalinTheme.colors.secondary
        ),
        border = CardDefaults.border(
            border = Border(
                border = BorderStroke(
                    width = SysalinTheme.spacing.hairline,
                    color = if (isSelected) Color.Transparent else SysalinTheme.colors.border
                ),
                shape = RoundedCornerShape(SysalinTheme.spacing.xl)
            ),
            focusedBorder = Border(
                border = SysalinTheme.focusRing.border(
                    SysalinTheme.spacing.xxs
                ),
                shape = RoundedCornerShape(SysalinTheme.spacing.xl)
            )
        ),
        scale = CardDefaults.scale(focusedScale = 1f)
    ) {
        // Enter runs over 180 ms and fades in from 0.9 scale, exit runs over 120 ms and fades out
        // toward 1.1 scale; clip = false lets the growing exit content draw outside the pill's
        // bounds.
        AnimatedContent(
            targetState = season,
            transitionSpec = {
                (fadeIn(animationSpec = tween(180)) + scaleIn(initialScale = 0.9f, animationSpec = tween(180))) togetherWith
                    (fadeOut(animationSpec = tween(120)) + scaleOut(targetScale = 1.1f, animationSpec = tween(120))) using
                    SizeTransform(clip = false)
            },
            contentAlignment = Alignment.Center,
            label = "seasonPillContent"
        ) { animatedSeason ->
            Text(
                text = "S$animatedSeason",
                style = androidx.tv.material3.MaterialTheme.typography.labelLarge,
                // Text contrasts with the pill: black on the light selected pill, onSecondary on
                // the secondary focused pill.
                color = if (isSelected) {
                    Color.Black
                } else if (hasFocus) {
                    SysalinTheme.colors.onSecondary
                } else {
                    // A pill that is neither selected nor focused uses secondary-coloured text on
                    // the backgroundCard container.
                    SysalinTheme.colors.secondary
                },
                modifier = Modifier.padding(horizontal = SysalinTheme.spacing.md, vertical = SysalinTheme.spacing.xs),
                textAlign = TextAlign.Center
            )
        }
    }
}
