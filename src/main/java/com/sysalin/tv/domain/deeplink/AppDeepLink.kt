package com.sysalin.tv.domain.deeplink

/**
 * Sealed, so an exhaustive `when` must handle all four link kinds.
 */
sealed interface AppDeepLink {

    /** Open the detail screen for a catalog item. */
    data class Meta(val type: String, val id: String) : AppDeepLink

    /** Join a party by room code. */
    data class Party(val code: String) : AppDeepLink

    /** Open the Live TV home. */
    data object LiveTv : AppDeepLink

    /** Install an addon from its manifest URL. */
    data class AddonInstall(val manifestUrl: String) : AppDeepLink
}
