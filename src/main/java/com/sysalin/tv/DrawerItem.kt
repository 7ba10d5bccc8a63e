package com.sysalin.tv

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key

/** One entry of the sidebar: the route it opens, its label and its icon. */
data class DrawerItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
)

/**
 * Keys the page would act on but the expanded sidebar has no use for (media, paging, channel and
 * menu keys): they are held back from the page while the sidebar is open over it.
 */
fun isBlockedContentKey(key: Key): Boolean = key in BLOCKED_CONTENT_KEYS

private val BLOCKED_CONTENT_KEYS = setOf(
    Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause, Key.MediaStop,
    Key.MediaFastForward, Key.MediaRewind, Key.MediaNext, Key.MediaPrevious,
    Key.PageUp, Key.PageDown, Key.ChannelUp, Key.ChannelDown, Key.Menu,
)
