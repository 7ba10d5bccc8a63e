package com.sysalin.tv.core.network

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * Plain sockets with Nagle off, and the receive buffer [ReceiveWindow] decided on (left to the
 * system when it is 0). The buffer is set before connecting, so the TCP window can scale to it.
 */
object NoDelaySocketFactory : SocketFactory() {
    private val system: SocketFactory = getDefault()

    private fun Socket.tuned(): Socket = apply {
        tcpNoDelay = true
        ReceiveWindow.bytes.takeIf { it > 0 }?.let { receiveBufferSize = it }
    }

    override fun createSocket(): Socket = system.createSocket().tuned()

    override fun createSocket(host: String, port: Int): Socket =
        createSocket().apply { connect(InetSocketAddress(host, port)) }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        createSocket().apply {
            bind(InetSocketAddress(localHost, localPort))
            connect(InetSocketAddress(host, port))
        }

    override fun createSocket(host: InetAddress, port: Int): Socket =
        createSocket().apply { connect(InetSocketAddress(host, port)) }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        createSocket().apply {
            bind(InetSocketAddress(localAddress, localPort))
            connect(InetSocketAddress(address, port))
        }
}
