/*
 * The company row's scroll check re-evaluates allowCompanyPageScroll against the list state each
 * time it runs.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState

internal fun companyRowScrollGate(
    tapScroll: DetailTapScroll,
    listState: LazyListState
): () -> Boolean {
    return { allowCompanyPageScroll(tapScroll, listState) }
}
