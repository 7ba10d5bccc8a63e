package com.sysalin.tv.core.network

/** Transports of an active network. */
enum class NetworkTransport { Wifi, Ethernet, Cellular, Vpn }
