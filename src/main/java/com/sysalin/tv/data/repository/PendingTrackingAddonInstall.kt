package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.Addon

/** A tracking addon waiting for the user's consent before it is installed from [installUrl]. */
data class PendingTrackingAddonInstall(
    val installUrl: String,
    val addon: Addon,
)
