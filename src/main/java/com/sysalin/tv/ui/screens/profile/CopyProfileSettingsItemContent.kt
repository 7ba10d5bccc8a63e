/*
 * Renders one row of the copy-source profile list as a button, as the item content of a lazy list.
 * Clicking a row writes its profile id into the shared selectedSourceId state, and rows whose id
 * matches it show as selected. All rows are disabled while isCopying is true.
 */
package com.sysalin.tv.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.sysalin.tv.domain.model.UserProfile

private class CopyProfileSettingsItemContent(
    private val items: List<UserProfile>,
    private val isCopying: Boolean,
    private val defaultSourceId: Int?,
    private val focusRequester: FocusRequester,
    private val selectedSourceId: MutableState<Int?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val profile = items[index]
        SourceProfileButton(
            text = copySourceLabel(profile),
            selected = selectedSourceId.value == profile.id,
            enabled = !isCopying,
            modifier = if (defaultSourceId == profile.id) {
                // Only the row whose id equals defaultSourceId carries the focus requester; when
                // defaultSourceId is null, no row does, so requesting focus has no target in this
                // list.
                Modifier.focusRequester(focusRequester)
            } else {
                Modifier
            },
            onClick = { selectedSourceId.value = profile.id }
        )
    }
}
