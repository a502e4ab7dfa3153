package app.http

import app.codec.MessageCodec
import app.net.HttpBody
import app.net.ResponseBuilder
import app.net.ResponseStatus
import app.stream.ConnectionShutdownError
import app.stream.StreamResetError
import java.io.BufferedInputStream
import java.io.IOException

/**
 * Transmits a single HTTP request and a response pair. This layers connection management on
 * [MessageCodec], which handles the actual I/O.
 */
class Exchange(
  val call: RealCall,
  val finder: ExchangeFinder,
  val codec: MessageCodec,
) {
  /**
   * Set by trackFailure and never reset.
   */
  var failed = false

  /**
   * Captured once, at construction.
   */
  val connection: Connection = codec.connection()

  /** Returns the body of [response], read through this exchange. */
  @Throws(IOException::class)
  fun openResponseBody(response: ResponseStatus): HttpBody {
    try {
      val contentType = ResponseStatus.header(response, "Content-Type")
      val contentLength = codec.reportedContentLength(response)
      val rawSource = codec.openResponseBodySource(response)
      // Body reads go through this exchange, limited by the codec's reported length.
      val responseBody = ResponseBodySource(this, rawSource, contentLength)
      return HttpBody(contentType, contentLength, BufferedInputStream(responseBody), 1)
    } catch (e: IOException) {
      // The failure is recorded on the connection before the original exception reaches the
      // caller.
      trackFailure(e)
      throw e
    }
  }

  /**
   * Returns the response builder read by the codec, bound to this exchange, or null if the codec
   * returned none.
   */
  @Throws(IOException::class)
  fun readResponseHeaders(expectContinue: Boolean): ResponseBuilder? {
    try {
      val builder = codec.readResponseHeaders(expectContinue)
      // A null builder is returned unchanged, without binding.
      if (builder != null) {
        builder.exchange = this
      }
      return builder
    } catch (e: IOException) {
      trackFailure(e)
      throw e
    }
  }

  fun trackFailure(e: IOException) {
    failed = true
    finder.trackFailure(e)
    val connection = codec.connection()
    // Connection counters and flags change only under the connection's lock.
    synchronized(connection) {
      if (e is StreamResetError) {
        if (e.errorCode == 8) {
          // Only a repeated reset with this code counts against the connection.
          if (++connection.refusedStreamCount > 1) {
            connection.noNewExchanges = true
            connection.routeFailureCount++
          }
        } else if (e.errorCode != 9 || !call.canceled) {
          // Any other reset, or one the call did not cancel itself, stops new exchanges on the
          // connection.
          connection.noNewExchanges = true
          connection.routeFailureCount++
        }
      } else if (connection.http2Connection == null || e is ConnectionShutdownError) {
        connection.noNewExchanges = true
        if (connection.successCount == 0) {
          Connection.connectFailed(call.client, connection.route, e)
          connection.routeFailureCount++
        }
      }
    }
  }

  fun finishExchange(responseDone: Boolean, requestDone: Boolean, e: IOException?): IOException? {
    // The failure is tracked before messageDone sees e.
    if (e != null) {
      trackFailure(e)
    }
    // Note that messageDone takes requestDone before responseDone, the reverse of this method's
    // parameters.
    return call.messageDone(this, requestDone, responseDone, e)
  }
}
