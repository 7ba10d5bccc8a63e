package com.sysalin.tv.core.server

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

/** The device's address on the local network, for pages a phone opens on the same network. */
object DeviceIpAddress {
    /** The first IPv4 address of an interface that is up and not loopback; null when offline. */
    @Suppress("UNUSED_PARAMETER")
    fun get(context: Context): String? = runCatching {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress
    }.getOrNull()
}
