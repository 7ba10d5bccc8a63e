@file:JvmName("NetworkConnectionKindKt")

package com.sysalin.tv.core.network

/**
 * Resolves the device connection from transport sets. When the active network
 * is a VPN without a physical transport, the physical transports of the
 * `others` networks are used instead, preferring Ethernet.
 */
fun networkConnectionKind(
    active: Set<NetworkTransport>?,
    others: () -> List<Set<NetworkTransport>> = { emptyList() },
): NetworkConnectionKind {
    if (active == null) return NetworkConnectionKind.Offline
    physicalConnection(active)?.let { return it }
    // A non-VPN network without a physical transport is Offline, and `others` is never called for
    // it.
    if (NetworkTransport.Vpn !in active) return NetworkConnectionKind.Offline
    // Networks in `others` with no physical transport are dropped.
    val underlying = others().mapNotNull(::physicalConnection)
    return underlying.firstOrNull { it == NetworkConnectionKind.Ethernet }
        ?: underlying.firstOrNull()
        ?: NetworkConnectionKind.Offline
}

private fun physicalConnection(transports: Set<NetworkTransport>): NetworkConnectionKind? = when {
    // Ethernet is checked first, so it wins when a set holds several transports.
    NetworkTransport.Ethernet in transports -> NetworkConnectionKind.Ethernet
    NetworkTransport.Wifi in transports -> NetworkConnectionKind.Wifi
    NetworkTransport.Cellular in transports -> NetworkConnectionKind.Wifi
    else -> null
}
