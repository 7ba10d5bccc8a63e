package com.sysalin.tv.core.deeplink

/** How installing an addon from a link went, with the [message] shown for it. */
sealed interface DeepLinkInstallResult {
    val message: String

    data class Installed(override val message: String) : DeepLinkInstallResult

    /** A tracking addon: the consent prompt now asks the user, and installs it on approval. */
    data class ConsentRequired(override val message: String) : DeepLinkInstallResult

    data class Failed(override val message: String) : DeepLinkInstallResult
}
