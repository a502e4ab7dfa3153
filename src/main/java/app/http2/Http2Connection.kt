/*
 * Holds a socket to an HTTP/2 peer and writes PING frames on it. When failed, it records the cause
 * and closes the socket.
 */
package app.http2

import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket

/** An HTTP/2 connection, as far as pings and failing it go. */
class Http2Connection(private val socket: Socket) {
    val writer = Writer(DataOutputStream(socket.getOutputStream()))

    /** The failure that ended this connection, if any. */
    var failure: IOException? = null

    fun failConnection(connectionCode: Int, streamCode: Int, e: IOException?) {
        failure = e
        socket.close()
    }

    class Writer(private val out: DataOutputStream) {
        /** Writes a PING frame: 8 bytes of payload on stream 0, flag 1 for an acknowledgement. */
        @Synchronized
        fun ping(payload1: Int, payload2: Int, ack: Boolean) {
            // A 9-byte frame header: length 8 in three bytes, type 6 and the flags here, then the
            // 4-byte stream id of 0. Synchronized so that two pings never interleave.
            out.write(byteArrayOf(0, 0, 8, 6, if (ack) 1 else 0))
            out.writeInt(0)
            out.writeInt(payload1)
            out.writeInt(payload2)
            out.flush()
        }
    }
}
