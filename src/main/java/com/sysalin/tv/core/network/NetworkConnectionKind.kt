package com.sysalin.tv.core.network

/** Device-level connection the app runs over. */
enum class NetworkConnectionKind {
    Wifi,
    Ethernet,
    /**
     * Also returned for a network that has no physical transport.
     */
    Offline,
}
