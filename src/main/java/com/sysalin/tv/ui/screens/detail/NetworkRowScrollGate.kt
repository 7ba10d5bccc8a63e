/*
 * The network row's scroll check defers to allowCompanyPageScroll each time it is called.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState

internal fun networkRowScrollGate(
    tapScroll: DetailTapScroll,
    listState: LazyListState
): () -> Boolean {
    return { allowCompanyPageScroll(tapScroll, listState) }
}
