package com.sysalin.tv.core.network

import com.sysalin.tv.core.network.NetworkTransport.Ethernet
import com.sysalin.tv.core.network.NetworkTransport.Vpn
import com.sysalin.tv.core.network.NetworkTransport.Wifi
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkConnectionKindTest {
    @Test
    fun connectionKindOfTransportSets() {
        assertEquals(NetworkConnectionKind.Offline, networkConnectionKind(null))
        assertEquals(NetworkConnectionKind.Ethernet, networkConnectionKind(setOf(Wifi, Ethernet)))
        // a VPN takes the physical transport underneath, Ethernet first
        assertEquals(
            NetworkConnectionKind.Ethernet,
            networkConnectionKind(setOf(Vpn)) { listOf(setOf(Wifi), setOf(Vpn), setOf(Ethernet)) },
        )
        assertEquals(NetworkConnectionKind.Offline, networkConnectionKind(setOf(Vpn)) { listOf(setOf(Vpn)) })
        // a network with no physical transport that is not a VPN never asks for the others
        assertEquals(NetworkConnectionKind.Offline, networkConnectionKind(emptySet()) { error("not asked") })
    }
}
