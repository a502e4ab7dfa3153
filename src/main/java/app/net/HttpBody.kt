/*
 * Holds a response body's stream. string reads all of it as UTF-8 and closes it, so it works only
 * once.
 */
package app.net

import java.io.BufferedInputStream

/** A response body: its type, its length (-1 when unknown) and its bytes. Kind 1 is read from an exchange. */
class HttpBody(val contentType: String?, val contentLength: Long, val source: BufferedInputStream, val kind: Int) {
    fun string(): String = source.use { String(it.readBytes(), Charsets.UTF_8) }
}
