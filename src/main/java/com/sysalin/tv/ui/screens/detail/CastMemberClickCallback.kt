/*
 * Binds a member to a click handler as a no-argument callback for CastMemberItem.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.domain.model.MetaCastMember

internal class CastMemberClickCallback(
    private val onCastMemberClick: (MetaCastMember) -> Unit,
    private val member: MetaCastMember,
) : () -> Unit {
    override fun invoke() {
        onCastMemberClick(member)
    }
}
