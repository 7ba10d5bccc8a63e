/*
 * Draws one live channel row in a lazy list and wires its focus, play and favourite actions into
 * state shared with the screen. Focusing a row stores its channel in focused, and selecting it
 * plays that channel's best stream.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import tv.norvetix.livetv.Channel

internal class KinoHubLiveTvScreenItem(
    private val items: List<Any?>,
    private val first: FocusRequester,
    private val onPlay: (Channel) -> Unit,
    private val context: Context,
    private val favs: MutableState<Set<String>>,
    private val guideTick: MutableIntState,
    private val focused: MutableState<KinoHubLive.LiveChannel?>
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        // Every item must be a LiveChannel; any other type throws ClassCastException.
        val channel = items[index] as KinoHubLive.LiveChannel
        val isFav = favs.value.contains(channel.key)
        // Reading the tick here makes the row recompose each time the tick changes.
        val tick = guideTick.intValue
        // Only the first row gets the screen's initial focus requester.
        val itemFocusRequester = if (index == 0) first else null

        ChannelRow(
            channel = channel,
            isFavorite = isFav,
            guideTick = tick,
            itemFocusRequester = itemFocusRequester,
            onFocus = { focused.value = channel },
            onSelect = { onPlay(channel.best.channel) },
            onToggleFavorite = {
                KinoHubLive.toggleFavorite(context, channel.key)
                favs.value = KinoHubLive.favorites(context)
            }
        )
    }
}
