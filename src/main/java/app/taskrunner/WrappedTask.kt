/*
 * Implements three kinds of cancelable Task in one class, chosen by kind. Kind 0 invokes an Action
 * once, and kind 1 evicts idle connections from a ConnectionPool, then returns how long to wait
 * before checking again. Any other kind sends a ping on an Http2Connection. A return of -1L means
 * the task is not rescheduled, and 0L asks for an immediate rerun.
 */
package app.taskrunner

import app.http.Connection
import app.http.ConnectionPool
import app.http2.Action
import app.http2.Http2Connection
import app.net.SocketUtils
import java.io.IOException

/** A task that does one of several kinds of work, chosen by [kind].  */
class WrappedTask(
    name: String,
    private val payload: Any,
    private val kind: Int
) : Task(name, true) {

    /**
     * Builds the pool-cleanup kind (1) with the pool as its payload.
     */
    constructor(connectionPool: ConnectionPool, name: String) : this(name, connectionPool, 1)

    public override fun runOnce(): Long {
        when (kind) {
            0 -> {
                (this.payload as Action).invoke()
                return -1L
            }

            1 -> {
                val connectionPool = this.payload as ConnectionPool
                val now = System.nanoTime()
                var longestIdleDurationNs = Long.MIN_VALUE
                var longestIdleConnection: Connection? = null
                var inUseConnectionCount = 0
                var idleConnectionCount = 0
                for (connection in connectionPool.connections) {
                    synchronized(connection) {
                        // If the connection is in use, keep searching.
                        if (connectionPool.pruneAndGetWaitNanos(connection, now) > 0L) {
                            inUseConnectionCount++
                        } else {
                            idleConnectionCount++
                            // Track the connection that has been idle the longest.
                            val idleDurationNs = now - connection.idleAtNanos
                            if (idleDurationNs > longestIdleDurationNs) {
                                longestIdleDurationNs = idleDurationNs
                                longestIdleConnection = connection
                            }
                        }
                    }
                }

                val maxIdleDurationNs = connectionPool.keepAliveNanos
                return when {
                    // Evicts when the stalest connection has reached the keep-alive limit or more
                    // than five are idle. One connection is removed per run, and returning 0L
                    // repeats the scan until neither condition holds.
                    longestIdleDurationNs >= maxIdleDurationNs || idleConnectionCount > 5 -> {
                        synchronized(longestIdleConnection!!) {
                            if (longestIdleConnection!!.streams.isNotEmpty()) return 0L // No longer idle.
                            // Both checks re-read state under the lock: new streams, or an
                            // idleAtNanos that moved since the scan, mean the connection was
                            // reused, so 0L triggers a rescan.
                            if (longestIdleConnection!!.idleAtNanos + longestIdleDurationNs != now) return 0L // No longer idle.
                            longestIdleConnection!!.noNewStreams = true
                            connectionPool.connections.remove(longestIdleConnection)
                        }
                        // The socket is closed only after the connection's lock is released.
                        SocketUtils.closeQuietly(longestIdleConnection!!.socket!!)
                        // Clean up this connection pool's resources.
                        if (connectionPool.connections.isEmpty()) connectionPool.cleanupTask.runOnce()
                        0L
                    }

                    idleConnectionCount > 0 -> {
                        // Example: a 5-minute keep-alive with the stalest connection idle for 2
                        // minutes gives a 3-minute wait, the moment it would reach the limit.
                        maxIdleDurationNs - longestIdleDurationNs
                    }

                    inUseConnectionCount > 0 -> {
                        // Only busy connections remain, so the next check waits a full keep-alive
                        // period.
                        maxIdleDurationNs
                    }

                    else -> {
                        // No connections, idle or in use.
                        -1L
                    }
                }
            }

            else -> {
                val connection = this.payload as Http2Connection
                try {
                    connection.writer.ping(
                        2,
                        0,
                        false
                    )
                } catch (e: IOException) {
                    // A failed ping write hands the IOException to failConnection; either way the
                    // ping is not repeated.
                    connection.failConnection(2, 2, e)
                }
                return -1L
            }
        }
    }
}
