/*
 * The more-like row's scroll check re-evaluates allowCompanyPageScroll each time it is called.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState

internal fun moreLikeRowScrollGate(
    tapScroll: DetailTapScroll,
    listState: LazyListState
): () -> Boolean {
    return { allowCompanyPageScroll(tapScroll, listState) }
}
