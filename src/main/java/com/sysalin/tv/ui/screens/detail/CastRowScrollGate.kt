/*
 * Gives the cast row a scroll check that re-runs allowCompanyPageScroll on every call.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState

internal fun castRowScrollGate(
    tapScroll: DetailTapScroll,
    listState: LazyListState
): () -> Boolean {
    return { allowCompanyPageScroll(tapScroll, listState) }
}
