package com.sysalin.tv.core.tracking

import com.sysalin.tv.domain.model.LibrarySourceMode

/** The tracking services the app can sync with; [storageId] names each in stored settings and logs. */
enum class TrackingProviderId(val storageId: String) {
    TRAKT("trakt"),
    SIMKL("simkl"),
    MDBLIST("mdblist");

    companion object {
        /** Null for null or an unknown id. */
        fun fromStorageId(storageId: String?): TrackingProviderId? =
            entries.firstOrNull { it.storageId == storageId }
    }
}

/** The service whose lists are the library in this mode; null for the app's own library. */
fun LibrarySourceMode.trackingProviderId(): TrackingProviderId? = when (this) {
    LibrarySourceMode.LOCAL -> null
    LibrarySourceMode.TRAKT -> TrackingProviderId.TRAKT
    LibrarySourceMode.MDBLIST -> TrackingProviderId.MDBLIST
    LibrarySourceMode.SIMKL -> TrackingProviderId.SIMKL
}

/** What a tracking service lets the app do. */
enum class TrackingCapability {
    AUTHENTICATION,
    LIBRARY_READ,
    LIBRARY_WRITE,
    WATCHED_READ,
    WATCHED_WRITE,
    PROGRESS_READ,
    PROGRESS_WRITE,
    SCROBBLE,
}

data class TrackingProviderDescriptor(
    val id: TrackingProviderId,
    val displayName: String,
    val capabilities: Set<TrackingCapability>,
)

/** Why progress is refreshed: AUTOMATIC refreshes may be skipped while the last one is recent. */
enum class TrackingRefreshIntent {
    AUTOMATIC,
    MANUAL,
}
