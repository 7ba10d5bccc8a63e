package com.sysalin.tv.ui.screens.profile

import com.sysalin.tv.domain.model.UserProfile

// Item key for the source profile list of the copy dialog.
private object CopyProfileSettingsDialogIdSelector : (UserProfile) -> Int {
    /**
     * Ids must be unique in the list, since duplicate keys make a lazy list throw.
     */
    override fun invoke(profile: UserProfile): Int = profile.id
}
