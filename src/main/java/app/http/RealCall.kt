/*
 * Holds one call's flags and its exchange in flight. Through messageDone, the request and response
 * sides report completion, and whichever finishes second releases the connection.
 */
package app.http

import okhttp3.OkHttpClient
import java.io.IOException

/** One request's call: the exchange it runs now, and whether its bodies are still open. */
class RealCall(val client: OkHttpClient, val exchangeFinder: ExchangeFinder?) {
    var expectMoreExchanges = true
    var requestBodyOpen = false
    var responseBodyOpen = false
    var canceled = false
    var exchange: Exchange? = null
    var scopedExchange: Exchange? = null

    /**
     * Marks the named bodies of [exchange] done; once both are, the exchange ends and its connection
     * is released (idle from now when no call uses it). Returns [e].
     */
    fun messageDone(exchange: Exchange, requestDone: Boolean, responseDone: Boolean, e: IOException?): IOException? {
        // A report for an exchange that is no longer current changes nothing and passes e through.
        if (exchange != this.exchange) return e
        synchronized(this) {
            if (requestDone) requestBodyOpen = false
            if (responseDone) responseBodyOpen = false
            // Example: when the response finishes while the request body is still open, this
            // returns early, and the later request-done call does the release.
            if (requestBodyOpen || responseBodyOpen) return e
            this.exchange = null
        }
        val connection = exchange.connection
        synchronized(connection) {
            // Only a release without an error counts as a success.
            if (e == null) connection.successCount++
            connection.streams.remove(this)
            if (connection.streams.isEmpty()) connection.idleAtNanos = System.nanoTime()
        }
        return e
    }
}
