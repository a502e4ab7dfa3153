/*
 * Checks under the call's lock that it may still start an exchange, then asks its exchange finder
 * for a healthy connection and a codec on it. The resulting Exchange is stored on the call, and
 * the request proceeds down a copied chain that carries it. Connect failures are recorded with the
 * finder before they propagate.
 */
package app.http

import app.codec.InterceptorChain
import app.codec.MessageCodec
import app.net.ChainInterceptor
import app.net.ResponseStatus
import java.io.IOException

/**
 * Opens a connection to the target server and proceeds to the next interceptor.
 */
object ConnectInterceptor : ChainInterceptor {
  @Throws(IOException::class)
  override fun intercept(chain: InterceptorChain): ResponseStatus {
    val call = chain.call
    synchronized(call) {
      check(call.expectMoreExchanges) { "released" }
      check(!call.responseBodyOpen)
      check(!call.requestBodyOpen)
    }
    val finder = call.exchangeFinder!!
    val client = call.client
    // Any method but GET, such as POST, asks the finder for extensive health checks.
    val doExtensiveHealthChecks = chain.request.method != "GET"
    val codec: MessageCodec
    try {
      codec = finder.findHealthyConnection(
        chain.connectTimeoutMillis,
        chain.readTimeoutMillis,
        chain.writeTimeoutMillis,
        client.pingIntervalMillis,
        doExtensiveHealthChecks,
      ).newCodec(client, chain)
    } catch (e: ConnectFailedException) {
      // The finder records the underlying connect exception, not the wrapper.
      finder.trackFailure(e.connectException)
      throw e
    } catch (e: IOException) {
      finder.trackFailure(e)
      throw ConnectFailedException(e)
    }
    val exchange = Exchange(call, finder, codec)
    call.scopedExchange = exchange
    call.exchange = exchange
    // Marking both bodies open means a second pass through this interceptor on the same call fails
    // the checks above.
    synchronized(call) {
      call.requestBodyOpen = true
      call.responseBodyOpen = true
    }
    if (call.canceled) throw IOException("Canceled")
    val connectedChain = InterceptorChain.copyWith(chain, 0, exchange, null, 61)
    return connectedChain.proceed(chain.request)
  }
}
