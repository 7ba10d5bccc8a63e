package com.sysalin.tv.data.local

/** A sign-out the app noticed while starting, shown once to the user and then consumed. */
enum class StartupAuthNotice {
    /** The Sysalin account session ended. */
    SYSALIN,
    /** The Trakt connection was lost. */
    TRAKT,
}
