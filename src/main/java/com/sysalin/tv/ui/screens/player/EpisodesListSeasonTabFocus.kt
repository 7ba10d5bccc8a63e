/*
 * Requests focus on the season tab and reports whether the call completed; any exception it throws
 * gives false instead of propagating.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

internal class EpisodesListSeasonTabFocus(
    private val thisItemsIndexed: LazyItemScope,
    private val seasonTabFocusRequester: FocusRequester
) : () -> Boolean {
    override fun invoke(): Boolean = runCatching {
        seasonTabFocusRequester.requestFocus()
    }.isSuccess
}
