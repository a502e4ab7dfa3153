/*
 * Reads and writes HTTP/1.1 messages directly on a connection's socket. writeRequest builds the
 * whole request in memory, body included, and writes it with one flush. readResponseHeaders then
 * parses the status line and headers byte by byte from a buffered stream, and the same stream is
 * handed out as the body source. The socket must already be connected, since the streams are
 * opened lazily from it on first use.
 */
package app.codec

import app.http.Connection
import app.net.ResponseBuilder
import app.net.ResponseStatus
import okhttp3.Request
import java.io.IOException
import java.io.InputStream

/** Speaks plain HTTP/1.1 on [connection]'s socket: one request out, one status line, headers and body in. */
class MessageCodec(private val connection: Connection) {
    /**
     * The body reader gets this same buffered stream, so bytes read ahead while parsing headers
     * stay available to it.
     */
    private val input by lazy { connection.socket!!.getInputStream().buffered() }
    private val output by lazy { connection.socket!!.getOutputStream() }

    fun connection() = connection

    /** Sends the request line, the headers (Host first) and the body, if any. */
    @Throws(IOException::class)
    fun writeRequest(request: Request) {
        val url = request.url
        // Example: a GET of /a?b=1 gives "GET /a?b=1 HTTP/1.1". A URL without a query gets no "?".
        val head = StringBuilder("${request.method} ${url.encodedPath}${url.encodedQuery?.let { "?$it" } ?: ""} HTTP/1.1\r\n")
        // The port is always written, even when it is the scheme's default.
        head.append("Host: ${url.host}:${url.port}\r\n")
        request.headers.forEach { (name, value) -> head.append("$name: $value\r\n") }
        // The body is buffered in full to learn its length for Content-Length.
        val body = request.body?.let { okio.Buffer().also { buffer -> it.writeTo(buffer) }.readByteArray() }
        // Content-Type and Content-Length come only from the body, so a request without a body
        // sends neither.
        body?.let { head.append("Content-Type: ${request.body!!.contentType()}\r\nContent-Length: ${it.size}\r\n") }
        output.write(head.append("\r\n").toString().toByteArray())
        body?.let { output.write(it) }
        output.flush()
    }

    /** Reads the status line and headers; null for a 100 Continue when [expectContinue]. */
    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): ResponseBuilder? {
        // A limit of 3 keeps the reason phrase whole, spaces included: "HTTP/1.1 404 Not Found"
        // splits into HTTP/1.1, 404 and Not Found.
        val status = readLine().split(" ", limit = 3)
        if (status.size < 2 || !status[0].startsWith("HTTP/1.")) throw IOException("Unexpected status line: $status")
        // A non-numeric code throws NumberFormatException rather than IOException.
        val code = status[1].toInt()
        // Headers run until the first empty line, and each one is split at its first colon.
        val headers = generateSequence { readLine().takeIf { it.isNotEmpty() } }
            .map { it.substringBefore(':').trim() to it.substringAfter(':').trim() }.toList()
        // The headers of a 100 are still consumed, so the stream stands at the next status line.
        if (expectContinue && code == 100) return null
        return ResponseBuilder(code, status.getOrElse(2) { "" }, headers)
    }

    /** The Content-Length header's value, or -1 when the response gives none. */
    fun reportedContentLength(response: ResponseStatus): Long =
        ResponseStatus.header(response, "Content-Length")?.toLongOrNull() ?: -1L

    fun openResponseBodySource(response: ResponseStatus): InputStream = input

    /**
     * Reads one byte at a time and maps each byte to one char, so only single-byte characters
     * survive as sent. A trailing CR is dropped.
     */
    private fun readLine(): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) throw IOException("unexpected end of stream")
            if (c == '\n'.code) return line.toString().removeSuffix("\r")
            line.append(c.toChar())
        }
    }
}
