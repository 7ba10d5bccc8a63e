/*
 * Draws one entry of a lazy version list as a VersionRow, marked displayed when its stream key
 * equals watchedKey. Selecting the row plays the item, and asking for details stores the item in
 * detailsState.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class VersionItemContent(
    private val itemIndices: List<Int>,
    private val items: List<KinoHubVersionItem>,
    private val watchedKey: String,
    private val play: (KinoHubVersionItem) -> Unit,
    private val requesters: HashMap<String, FocusRequester>,
    private val detailsState: MutableState<KinoHubVersionItem?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index counts rows in display order, and itemIndices maps it to a position in items; for
        // example, index 0 with itemIndices [3, 1] draws items[3].
        val item = items[itemIndices[index]]
        val displayed = item.stream.kinoHubStreamKey() == watchedKey
        VersionRow(
            item = item,
            displayed = displayed,
            focusRequester = requesters.requester(item.stream.kinoHubStreamKey()),
            onPlay = { play(item) },
            onShowDetails = { detailsState.value = item },
        )
    }
}
