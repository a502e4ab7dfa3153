/*
 * Wraps one client socket to a fixed address and tracks which calls use it. connect opens the
 * socket with the given timeouts. newCodec registers the call in streams and returns a codec bound
 * to the socket, and RealCall.messageDone later removes the call and stamps idleAtNanos. A
 * connection with empty streams and a healthy socket counts as reusable.
 */
package app.http

import app.codec.InterceptorChain
import app.codec.MessageCodec
import app.http2.Http2Connection
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap

/** A plain socket to one host and port ([route]), which calls use one exchange at a time. */
class Connection(val route: InetSocketAddress) {
    var socket: Socket? = null
    val http2Connection: Http2Connection? = null

    /** The calls using this connection now; none while it is idle. */
    val streams = mutableListOf<RealCall>()
    var idleAtNanos = System.nanoTime()
    var noNewExchanges = false
    var noNewStreams = false
    var successCount = 0
    var refusedStreamCount = 0
    var routeFailureCount = 0

    @Throws(IOException::class)
    fun connect(connectTimeoutMillis: Int, readTimeoutMillis: Int) {
        socket = Socket().apply {
            // Set before connecting so reads time out from the start; newCodec later overrides it
            // for each call.
            soTimeout = readTimeoutMillis
            connect(route, connectTimeoutMillis)
        }
    }

    /** Usable for a new exchange: open, and not barred from new exchanges. */
    fun isHealthy() = socket?.let { !it.isClosed && !it.isInputShutdown && !it.isOutputShutdown } == true && !noNewExchanges

    /** A codec for the chain's call, which uses this connection until its exchange is done. */
    fun newCodec(client: OkHttpClient, chain: InterceptorChain): MessageCodec {
        socket!!.soTimeout = chain.readTimeoutMillis
        // Locks the connection, the same lock messageDone takes when it removes the call.
        synchronized(this) { streams += chain.call }
        return MessageCodec(this)
    }

    companion object {
        /** Routes whose first connection failed, and why. */
        val failedRoutes = ConcurrentHashMap<InetSocketAddress, IOException>()

        fun connectFailed(client: OkHttpClient, route: InetSocketAddress, failure: IOException) {
            failedRoutes[route] = failure
        }
    }
}
