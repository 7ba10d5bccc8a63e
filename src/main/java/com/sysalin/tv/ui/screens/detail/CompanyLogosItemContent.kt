/*
 * Renders the company logo card at one index of a lazy row and chooses which focus requester it
 * uses. The restore target takes restoreFocusRequester, index 0 takes firstItemFocusRequester, and
 * other cards get a per-id requester kept in the shared itemFocusRequesters map. While
 * suppressRestoreScroll is set, bring-into-view requests go to restoreNoScrollResponder, and the
 * restore target asks for focus on its first placement, guarded by the shared placedFocusedState
 * flag. When a card gains focus it reports its id and an overflow offset, and on the restore
 * target it ends the pending restore.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.bringIntoViewResponder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onPlaced
import com.sysalin.tv.domain.model.MetaCompany

/**
 * The `@Composable` item body of the company-logos row. Receives the data, focus requesters, state and
 * callbacks forwarded from `CompanyLogosSection`.
 */
internal class CompanyLogosItemContent(
    private val items: List<MetaCompany>,
    private val restoreFocusToken: Int,
    private val restoreCompanyId: Int?,
    private val restoreFocusRequester: FocusRequester?,
    private val firstItemFocusRequester: FocusRequester?,
    private val suppressRestoreScroll: Boolean,
    private val restoreNoScrollResponder: RestoreNoScrollResponder,
    private val stayVerticalResponder: StayVerticalResponder,
    private val placedFocusedState: MutableState<Boolean>,
    private val itemFocusRequesters: MutableMap<Int, FocusRequester>,
    private val upFocusRequester: FocusRequester?,
    private val onLastFocusedCompanyIdChange: (Int?) -> Unit,
    private val onCompanyFocused: (Float) -> Unit,
    private val restorePendingState: MutableState<Boolean>,
    private val onRestoreFocusHandled: () -> Unit,
    private val onCompanyClick: (MetaCompany) -> Unit,
    private val revealOverflowPxState: MutableFloatState,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val company = items[index]
        val tmdbId = company.tmdbId
        // A restoreFocusToken of zero or less turns restoring off, and a card with a null id never
        // matches, even when restoreCompanyId is also null.
        val isRestoreTarget =
            restoreFocusToken > 0 &&
                tmdbId != null &&
                tmdbId == restoreCompanyId
        val isLeading = index == 0
        // Order matters because the restore target wins over the leading card: with index 0, id 5,
        // token 1 and restoreCompanyId 5, the card takes restoreFocusRequester, which may be null.
        val cardFocusRequester = when {
            isRestoreTarget -> restoreFocusRequester
            isLeading -> firstItemFocusRequester
            // getOrPut keeps one requester per id, so the same card gets the same requester across
            // recompositions.
            tmdbId != null -> remember(tmdbId) {
                itemFocusRequesters.getOrPut(tmdbId) { FocusRequester() }
            }
            else -> null
        }

        Box(
            modifier = Modifier
                .bringIntoViewResponder(
                    if (suppressRestoreScroll) restoreNoScrollResponder else stayVerticalResponder
                )
                .then(
                    if (isRestoreTarget && suppressRestoreScroll) {
                        // Request focus once, on the first placement of the restore target.
                        Modifier.onPlaced {
                            // Since the flag is shared, only the first placement after a reset
                            // requests focus, and any exception from requestFocus is dropped.
                            if (!placedFocusedState.value) {
                                placedFocusedState.value = true
                                cardFocusRequester?.let { runCatching { it.requestFocus() } }
                            }
                        }
                    } else Modifier
                )
        ) {
            // The callback passes 0f while scrolling is suppressed and otherwise the current
            // revealOverflowPxState value.
            CompanyLogoCard(
                company = company,
                focusRequester = cardFocusRequester,
                upFocusRequester = upFocusRequester,
                onFocused = {
                    tmdbId?.let(onLastFocusedCompanyIdChange)
                    onCompanyFocused(
                        if (suppressRestoreScroll) 0f else revealOverflowPxState.floatValue
                    )
                    if (isRestoreTarget) {
                        restorePendingState.value = false
                        onRestoreFocusHandled()
                    }
                },
                onClick = { onCompanyClick(company) }
            )
        }
    }
}
