/*
 * Tests the HTTP connection parts, wired together by hand. The pieces are an Exchange over a
 * Connection aimed at a loopback ServerSocket, one RealCall and ExchangeFinder shared by the
 * exchanges, ConnectInterceptor at the head of an InterceptorChain, the pool cleanup WrappedTask,
 * HTTP/2 ping tasks and a Gson JSON request body. JUnit creates a new instance per test, so the
 * port, pool, finder and call are fresh each time. Connection.failedRoutes is reached through the
 * class and so outlives a single test. Failures flow from Exchange.trackFailure into the
 * connection's counters and into finder.failures.
 */
package app.http

import S2.GsonRequestBodyConverter
import app.codec.InterceptorChain
import app.codec.MessageCodec
import app.http2.Http2Connection
import app.net.ChainInterceptor
import app.net.ResponseStatus
import app.stream.ConnectionShutdownError
import app.stream.StreamResetError
import app.taskrunner.WrappedTask
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit

class HttpPartsTest {
    private val client = OkHttpClient()
    /**
     * Port 0 takes any free port, and the backlog of 50 lets connects succeed without accept. The
     * loopback address keeps all traffic local.
     */
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val route = InetSocketAddress(server.inetAddress, server.localPort)
    /**
     * Keep-alive of 100 s, kept in nanoseconds; the eviction test's idle ages of 40 s and 100 s
     * are measured against it.
     */
    private val pool = ConnectionPool(TimeUnit.SECONDS.toNanos(100))
    private val finder = ExchangeFinder(pool, route)
    private val call = RealCall(client, finder)
    private val request = Request.Builder().url("http://${route.hostString}:${route.port}/").build()

    /**
     * successes presets successCount, which decides whether a failure also counts against the
     * route.
     */
    private fun exchange(successes: Int = 0) = Exchange(call, finder, MessageCodec(Connection(route).apply { successCount = successes }))
    /**
     * ConnectInterceptor always runs first, at index 0, with no exchange yet; the extra steps
     * follow it.
     */
    private fun chain(vararg steps: ChainInterceptor) = InterceptorChain(call, listOf(ConnectInterceptor, *steps), 0, null, request, 1000, 1000, 1000)

    /**
     * Rules asserted here: error 8 spares the connection the first time but bars it and marks a
     * route failure the second time. Error 9 bars it unless the call is canceled. Any other
     * failure bars it, counting against the route only when successCount is 0.
     */
    @Test fun trackFailureRules() {
        val refused = exchange()
        refused.trackFailure(StreamResetError(8))
        assertFalse(refused.connection.noNewExchanges)
        refused.trackFailure(StreamResetError(8))
        assertTrue(refused.connection.noNewExchanges)
        assertEquals(1, refused.connection.routeFailureCount)
        assertTrue(refused.failed)

        call.canceled = true
        val canceled = exchange().apply { trackFailure(StreamResetError(9)) }
        assertFalse(canceled.connection.noNewExchanges)
        call.canceled = false
        val reset = exchange().apply { trackFailure(StreamResetError(9)) }
        assertTrue(reset.connection.noNewExchanges)
        assertEquals(1, reset.connection.routeFailureCount)

        // Without HTTP/2 any other failure bars the connection; only one that never succeeded counts against the route.
        val used = exchange(successes = 1).apply { trackFailure(ConnectionShutdownError()) }
        assertTrue(used.connection.noNewExchanges)
        assertEquals(0, used.connection.routeFailureCount)
        val first = IOException("first connect")
        val fresh = exchange().apply { trackFailure(first) }
        assertEquals(1, fresh.connection.routeFailureCount)
        assertSame(first, Connection.failedRoutes[route])
        // Six trackFailure calls were made on exchanges of this finder, and six failures are
        // expected, so every call records one, whatever its kind.
        assertEquals(6, finder.failures.size)
    }

    /**
     * Before connecting, the call is checked: an open response body or expectMoreExchanges false
     * throw IllegalStateException. A refused connect comes out as one ConnectFailedException
     * wrapping the ConnectException.
     */
    @Test fun connectStepChecksTheCallAndWrapsFailuresOnce() {
        call.responseBodyOpen = true
        assertThrows(IllegalStateException::class.java) { chain().proceed(request) }
        call.responseBodyOpen = false
        call.expectMoreExchanges = false
        assertEquals("released", assertThrows(IllegalStateException::class.java) { chain().proceed(request) }.message)
        call.expectMoreExchanges = true

        // With the server socket closed, connecting to its port is refused.
        server.close()
        val failure = assertThrows(ConnectFailedException::class.java) { chain().proceed(request) }
        assertTrue(failure.connectException is java.net.ConnectException)
        // single() also asserts that the connect failure was recorded exactly once.
        assertSame(failure.connectException, finder.failures.single())
    }

    /**
     * The next step sees the exchange already attached to the call with both bodies open.
     * Finishing it frees the connection's stream and counts one success; a canceled call fails
     * with "Canceled".
     */
    @Test fun connectStepAttachesTheExchangeThenProceeds() {
        val next = ChainInterceptor { chain ->
            assertSame(call.exchange, chain.exchange)
            assertTrue(call.requestBodyOpen && call.responseBodyOpen)
            ResponseStatus(204, "No Content", emptyList())
        }
        assertEquals(204, chain(next).proceed(request).code)
        // single() throws unless exactly one connection was pooled.
        val connection = pool.connections.single()
        assertSame(call.exchange!!.connection, connection)
        call.exchange!!.finishExchange(responseDone = true, requestDone = true, e = null)
        assertTrue(connection.streams.isEmpty() && connection.successCount == 1)
        call.canceled = true
        assertEquals("Canceled", assertThrows(IOException::class.java) { chain(next).proceed(request) }.message)
    }

    /**
     * runOnce returns the nanoseconds until it should run again. It returns -1 for an empty pool
     * and the full keep-alive when only a busy connection exists. Otherwise it returns what
     * remains for the longest idle one, or 0 right after evicting one.
     */
    @Test fun evictionAndNextRunRules() {
        val task = WrappedTask(pool, "cleanup")
        assertEquals(-1L, task.runOnce())
        fun pooled(idleSeconds: Long) = Connection(route).also {
            it.socket = Socket()
            it.idleAtNanos = System.nanoTime() - TimeUnit.SECONDS.toNanos(idleSeconds)
            pool.connections.add(it)
        }
        // A connection with streams is in use and is never evicted.
        val busy = pooled(0).apply { streams += call }
        assertEquals(pool.keepAliveNanos, task.runOnce())
        val waiting = pooled(40)
        val wait = TimeUnit.NANOSECONDS.toSeconds(task.runOnce())
        // 100 s minus 40 s idle leaves 60 s; the range allows for time passing and truncation to
        // whole seconds.
        assertTrue("wait=$wait", wait in 59..60)
        val stale = pooled(100)
        assertEquals(0L, task.runOnce())
        assertFalse(stale in pool.connections)
        // An evicted connection has its socket closed and takes no new streams.
        assertTrue(stale.socket!!.isClosed && stale.noNewStreams)
        // More than five idle: the longest idle goes, though none reached the keep-alive.
        repeat(5) { pooled(it.toLong()) }
        assertEquals(0L, task.runOnce())
        assertFalse(waiting in pool.connections)
        // busy, waiting and five new connections make seven; removing waiting leaves six.
        assertEquals(6, pool.connections.size)
        assertTrue(busy in pool.connections)
    }

    /**
     * A task with an action runs it once and returns -1. A ping task writes to the HTTP/2 socket,
     * and once writing fails it records an IOException in failure and closes the socket.
     */
    @Test fun otherKindsRunTheActionAndPingOrFail() {
        var ran = false
        assertEquals(-1L, WrappedTask("action", { ran = true }, 0).runOnce())
        assertTrue(ran)
        val socket = Socket(route.address, route.port)
        // Accepts the client's connection so the peer side can read what the ping wrote.
        val peer = server.accept()
        val http2 = Http2Connection(socket)
        WrappedTask("ping", http2, 2).runOnce()
        assertEquals(listOf(0, 0, 8, 6, 0), peer.getInputStream().readNBytes(5).map { it.toInt() })
        // Shutting the output makes the next ping write fail.
        socket.shutdownOutput()
        WrappedTask("ping", http2, 2).runOnce()
        assertTrue(http2.failure is IOException)
        assertTrue(socket.isClosed)
    }

    @Test fun jsonRequestBody() {
        @Suppress("UNCHECKED_CAST")
        fun body(gson: Gson, value: Any?) = GsonRequestBodyConverter(gson, gson.getAdapter(Any::class.java) as TypeAdapter<Any?>).convert(value)
        val plain = body(Gson(), mapOf("a" to 1, "b" to null, "s" to "<x>"))
        assertEquals("application/json; charset=UTF-8", plain.contentType().toString())
        // The default Gson drops null members, and the test expects "<x>" written unescaped.
        assertEquals("{\"a\":1,\"s\":\"<x>\"}", Buffer().also { plain.writeTo(it) }.readUtf8())
        // serializeNulls makes null members appear in the output.
        val nulls = body(GsonBuilder().serializeNulls().create(), mapOf("b" to null))
        assertEquals("{\"b\":null}", Buffer().also { nulls.writeTo(it) }.readUtf8())
    }
}
