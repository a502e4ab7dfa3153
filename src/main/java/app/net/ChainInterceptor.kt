/*
 * A fun interface, so a lambda can be an interceptor; an IOException it throws passes to the
 * caller.
 */
package app.net

import app.codec.InterceptorChain
import java.io.IOException

/** One step of a call: takes the request from the chain and returns the response. */
fun interface ChainInterceptor {
    @Throws(IOException::class)
    fun intercept(chain: InterceptorChain): ResponseStatus
}
