/*
 * Catches any Exception from close, so the caller never sees one.
 */
package app.net

import java.net.Socket

object SocketUtils {
    /** Closes [socket], ignoring any failure. */
    fun closeQuietly(socket: Socket) {
        try {
            socket.close()
        } catch (_: Exception) {
        }
    }
}
