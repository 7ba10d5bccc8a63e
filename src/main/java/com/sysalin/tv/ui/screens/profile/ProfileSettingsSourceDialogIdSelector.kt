package com.sysalin.tv.ui.screens.profile

import com.sysalin.tv.domain.model.UserProfile

// Item key for the profile list of the settings source dialog.
private object ProfileSettingsSourceDialogIdSelector : (UserProfile) -> Int {
    /**
     * Keys must be unique per profile; a lazy list throws on duplicate keys.
     */
    override fun invoke(profile: UserProfile): Int = profile.id
}
