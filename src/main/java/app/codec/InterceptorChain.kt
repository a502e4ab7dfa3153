/*
 * Carries one call's request through its interceptors in order. Each interceptor gets a chain
 * whose index points at the next interceptor and calls proceed to pass the request on. Chains are
 * copied for each step, so each interceptor keeps its own index and request. A chain whose index
 * is past the last interceptor throws on proceed.
 */
package app.codec

import app.http.Exchange
import app.http.RealCall
import app.net.ChainInterceptor
import app.net.ResponseStatus
import okhttp3.Request

/** The interceptors of one call; [index] is the next one to run. */
class InterceptorChain(
    val call: RealCall,
    val interceptors: List<ChainInterceptor>,
    val index: Int,
    val exchange: Exchange?,
    val request: Request,
    val connectTimeoutMillis: Int,
    val readTimeoutMillis: Int,
    val writeTimeoutMillis: Int,
) {
    /** Hands [request] to the next interceptor, with a chain that points past it. */
    fun proceed(request: Request): ResponseStatus =
        interceptors[index].intercept(copyWith(this, index + 1, exchange, request, 0))

    /**
     * With keep 0, copyWith takes every given value, which is how proceed moves forward. Example:
     * keep 4 with index 2 gives a chain at index 2 that still carries the old request. A null
     * request is allowed only when bit 4 is set.
     */
    companion object {
        /**
         * A copy of [chain]. A value whose bit is set in [keep] stays the chain's: 1 the index, 2 the
         * exchange, 4 the request (the timeouts, bits 8 to 32, always stay).
         */
        fun copyWith(chain: InterceptorChain, index: Int, exchange: Exchange?, request: Request?, keep: Int) = InterceptorChain(
            chain.call, chain.interceptors,
            if (keep and 1 != 0) chain.index else index,
            if (keep and 2 != 0) chain.exchange else exchange,
            if (keep and 4 != 0) chain.request else request!!,
            chain.connectTimeoutMillis, chain.readTimeoutMillis, chain.writeTimeoutMillis,
        )
    }
}
