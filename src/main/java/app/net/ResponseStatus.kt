/*
 * Keeps headers as an ordered list of pairs, so repeated names are kept. Example: asking for
 * Content-Length matches content-length.
 */
package app.net

/** A response's status line and headers. */
class ResponseStatus(val code: Int, val message: String, val headers: List<Pair<String, String>>) {
    companion object {
        /** The first value of the header [name], whatever its case, or null. */
        fun header(response: ResponseStatus, name: String): String? =
            response.headers.firstOrNull { it.first.equals(name, ignoreCase = true) }?.second
    }
}
