/*
 * Stores every connection the ExchangeFinder creates in a thread-safe queue, which finders scan
 * for an idle, healthy match.
 */
package app.http

import app.taskrunner.WrappedTask
import java.util.concurrent.ConcurrentLinkedQueue

/** Keeps connections for reuse; one idle longer than [keepAliveNanos] is evicted by [cleanupTask]. */
class ConnectionPool(val keepAliveNanos: Long) {
    val connections = ConcurrentLinkedQueue<Connection>()
    val cleanupTask = WrappedTask(this, "ConnectionPool cleanup")

    /** How many calls still use [connection] at [now]: 0 when it is idle. */
    fun pruneAndGetWaitNanos(connection: Connection, now: Long): Long = connection.streams.size.toLong()
}
