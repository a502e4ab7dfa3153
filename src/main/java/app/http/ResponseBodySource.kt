/*
 * Wraps the codec's body stream so reads stop at the declared length, and the exchange is finished
 * exactly once, on a clean end or on failure.
 */
package app.http

import java.io.IOException
import java.io.InputStream

/**
 * Reads at most [contentLength] bytes (all, when -1) of a response body through [exchange], which
 * is told when the body is done or has failed.
 */
class ResponseBodySource(private val exchange: Exchange, private val source: InputStream, private val contentLength: Long) : InputStream() {
    private var remaining = contentLength
    private var done = false

    override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xff
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (done) return -1
        // Example: with a length of 5, the read after all 5 bytes returns -1 and finishes the
        // exchange without touching the stream again.
        if (remaining == 0L) return complete(null).let { -1 }
        val read = try {
            // Never asks for more bytes than remain, so bytes past the body stay in the stream.
            source.read(b, off, if (remaining < 0) len else minOf(len.toLong(), remaining).toInt())
        } catch (e: IOException) {
            throw complete(e)!!
        }
        if (read == -1) {
            // Ending before the declared length is an error. With an unknown length (-1), end of
            // stream is the normal finish.
            if (remaining > 0) throw complete(IOException("unexpected end of stream"))!!
            complete(null)
        } else if (remaining > 0) {
            remaining -= read
        }
        return read
    }

    private fun complete(e: IOException?): IOException? {
        // The done flag makes any later call return e without finishing the exchange again.
        if (done) return e
        done = true
        return exchange.finishExchange(responseDone = true, requestDone = false, e = e)
    }
}
