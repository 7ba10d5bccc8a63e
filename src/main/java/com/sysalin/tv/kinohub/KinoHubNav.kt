package com.sysalin.tv.kinohub

/**
 * One-shot navigation flag: [requestPhoneSetup] sets it, [consumePhoneSetup] reads and clears it.
 */
internal object KinoHubNav {
    @Volatile private var phoneSetup: Boolean = false

    fun requestPhoneSetup() {
        phoneSetup = true
    }

    /**
     * Returns true at most once per request; later calls return false until requested again.
     */
    fun consumePhoneSetup(): Boolean {
        val value = phoneSetup
        phoneSetup = false
        return value
    }
}
