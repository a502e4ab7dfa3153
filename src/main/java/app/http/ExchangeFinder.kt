/*
 * Picks the connection for calls to one address. A pooled connection is reused only when no call
 * is using it and its socket is open.
 */
package app.http

import java.io.IOException
import java.net.InetSocketAddress

/** Finds a connection to [route]: a healthy pooled one, else a new one added to [pool]. */
class ExchangeFinder(private val pool: ConnectionPool, private val route: InetSocketAddress) {
    /** The failures seen by exchanges this finder made. */
    val failures = mutableListOf<IOException>()

    @Throws(IOException::class)
    fun findHealthyConnection(
        connectTimeoutMillis: Int,
        readTimeoutMillis: Int,
        writeTimeoutMillis: Int,
        pingIntervalMillis: Int,
        doExtensiveHealthChecks: Boolean,
    ): Connection {
        // Only the connect and read timeouts are used. A reused connection keeps its old read
        // timeout until newCodec resets it.
        pool.connections.firstOrNull { it.route == route && it.streams.isEmpty() && it.isHealthy() }?.let { return it }
        return Connection(route).also {
            // The connection joins the pool only after connect succeeds, so a failed connect
            // leaves nothing behind.
            it.connect(connectTimeoutMillis, readTimeoutMillis)
            pool.connections.add(it)
        }
    }

    fun trackFailure(e: IOException) {
        failures += e
    }
}
