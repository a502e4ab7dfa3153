/*
 * Made from parsed headers; build copies the code, message and headers into a ResponseStatus,
 * without the exchange.
 */
package app.net

import app.http.Exchange

/** The status and headers read for a response, and the exchange they were read through. */
class ResponseBuilder(private val code: Int, private val message: String, private val headers: List<Pair<String, String>>) {
    var exchange: Exchange? = null

    fun build() = ResponseStatus(code, message, headers)
}
