/*
 * Renders one row of the settings-source profile list as a button, writing the clicked profile's
 * id into pendingSourceProfileId, which decides which row shows as selected.
 */
package com.sysalin.tv.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.sysalin.tv.domain.model.UserProfile

private class ProfileSettingsSourceItemContent(
    private val items: List<UserProfile>,
    private val selectedSourceProfileId: Int?,
    private val focusRequester: FocusRequester,
    private val pendingSourceProfileId: MutableState<Int?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val profile = items[index]
        // Selection follows the pending id while the focus requester follows
        // selectedSourceProfileId, so after a click the highlighted row can differ from the row
        // that receives requested focus.
        SourceProfileButton(
            text = copySourceLabel(profile),
            selected = pendingSourceProfileId.value == profile.id,
            modifier = if (selectedSourceProfileId == profile.id) Modifier.focusRequester(focusRequester) else Modifier,
            onClick = { pendingSourceProfileId.value = profile.id }
        )
    }
}
