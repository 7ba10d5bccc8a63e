/*
 * Focus callback for one cast item. It reports the item's focus key and then its member to the
 * screen. It clears the shared restorePending flag only when this item is the restore target and
 * restoreFocusToken is positive.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.MetaCastMember

internal class CastMemberFocusCallback(
    private val onLastFocusedPersonKeyChange: (String?) -> Unit,
    private val focusKey: String,
    private val onCastMemberFocused: (MetaCastMember) -> Unit,
    private val member: MetaCastMember,
    private val isRestoreTarget: Boolean,
    private val restoreFocusToken: Int,
    private val restorePending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onLastFocusedPersonKeyChange(focusKey)
        onCastMemberFocused(member)
        // The pending focus restore is done once its target gains focus.
        if (isRestoreTarget && restoreFocusToken > 0) {
            // With a token of zero or less, focusing the target leaves restorePending as it was.
            restorePending.value = false
        }
    }
}
