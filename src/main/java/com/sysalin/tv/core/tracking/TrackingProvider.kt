package com.sysalin.tv.core.tracking

import kotlinx.coroutines.flow.StateFlow

/** A tracking service: what it can do, whether the active profile is signed in, and its scrobbler. */
interface TrackingProvider {
    val descriptor: TrackingProviderDescriptor
    val isAuthenticated: StateFlow<Boolean>
    val scrobbler: TrackingScrobbler
}
