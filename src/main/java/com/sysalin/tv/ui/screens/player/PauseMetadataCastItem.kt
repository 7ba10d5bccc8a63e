/*
 * Shows one cast chip for a lazy list entry by looking up the member at the given index. The click
 * callback is remembered per handler and member, so recomposition reuses the same lambda.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.sysalin.tv.domain.model.MetaCastMember

internal class PauseMetadataCastItem(
    private val items: List<MetaCastMember>,
    private val onCastSelected: (MetaCastMember) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws.
        val member = items[index]
        val onClick = remember(onCastSelected, member) {
            { onCastSelected(member) }
        }
        CastChip(member, onClick)
    }
}
