/*
 * Sets how one tab takes focus through a FocusProperties callback. It turns focus on or off, stops
 * movement past the row's right or left edge, and sends vertical moves to the supplied requesters.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * FocusProperties configurator for a season tab.
 */
internal class FocusPropertiesUpdater(
    private val isFocusEnabled: Boolean,
    private val isRightEdge: Boolean,
    private val isLeftEdge: Boolean,
    private val isSelected: Boolean,
    private val downFocusRequester: FocusRequester?,
    private val upFocusRequester: FocusRequester?
) : (FocusProperties) -> Unit {
    override fun invoke(props: FocusProperties) {
        props.canFocus = isFocusEnabled
        if (isRightEdge) {
            props.right = FocusRequester.Cancel
        }
        if (isLeftEdge) {
            props.left = FocusRequester.Cancel
        }
        // Down is only redirected from the selected tab. Other tabs keep default down navigation,
        // so the given target is reached only from the current season.
        if (isSelected && downFocusRequester != null) {
            props.down = downFocusRequester
        }
        if (upFocusRequester != null) {
            props.up = upFocusRequester
        }
    }
}
