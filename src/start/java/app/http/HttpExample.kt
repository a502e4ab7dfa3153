/*
 * Runs one HTTP call end to end through the connection code without an OkHttp client call. A
 * loopback server answers /hello, an interceptor chain connects and performs the exchange, and the
 * pool is then cleaned. The run ends by encoding a map as a JSON request body.
 */
package app.http

import S2.GsonRequestBodyConverter
import app.codec.InterceptorChain
import app.net.ChainInterceptor
import app.taskrunner.WrappedTask
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import org.junit.Test
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Not a test: the HTTP parts as a caller uses them, against a server on loopback.
 * mvn -q test-compile exec:exec@run -Dstart=app.http.HttpExample
 */
class HttpExample {
    @Test fun run() {
        // Port 0 lets the system pick a free port, and the URL below is built from the port that
        // was actually bound.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/hello") { it.use { e -> "Habari kutoka kwa seva".toByteArray().let { b -> e.sendResponseHeaders(200, b.size.toLong()); e.responseBody.write(b) } } }
        server.start()
        val url = "http://${server.address.address.hostAddress}:${server.address.port}/hello".toHttpUrl()

        // The connect step opens a connection; the last step sends the request and reads the response through the exchange.
        val pool = ConnectionPool(keepAliveNanos = 0)
        val call = RealCall(OkHttpClient(), ExchangeFinder(pool, InetSocketAddress(url.host, url.port)))
        // It reads chain.exchange with !!, so ConnectInterceptor must come before it in the list
        // to have set up the exchange.
        val callServer = ChainInterceptor { chain ->
            val exchange = chain.exchange!!
            exchange.codec.writeRequest(chain.request)
            // The request side is marked done before the headers are read; the response side stays
            // open for the body.
            exchange.finishExchange(responseDone = false, requestDone = true, e = null)
            val response = exchange.readResponseHeaders(expectContinue = false)!!.build()
            println("${response.code} ${response.message}: ${exchange.openResponseBody(response).string()}")
            response
        }
        val request = Request.Builder().url(url).build()
        InterceptorChain(call, listOf(ConnectInterceptor, callServer), 0, null, request, 10_000, 10_000, 10_000).proceed(request)
        // A connection whose streams list is empty counts as idle in this print.
        println("pooled connections: ${pool.connections.size}, in use: ${pool.connections.count { it.streams.isNotEmpty() }}")

        // The pool's keep-alive is 0, so the idle connection is evicted at once.
        println("cleanup, next run in ${WrappedTask(pool, "cleanup").runOnce()} ns; pooled connections: ${pool.connections.size}")
        server.stop(0)

        val gson = Gson()
        // The adapter for Any is cast to TypeAdapter<Any?> to fit the converter; Gson then writes
        // the map by its runtime type.
        @Suppress("UNCHECKED_CAST")
        val body = GsonRequestBodyConverter(gson, gson.getAdapter(Any::class.java) as TypeAdapter<Any?>).convert(mapOf("jina" to "Machungwa", "kurasa" to 2))
        println("JSON request body (${body.contentType()}): ${Buffer().also { body.writeTo(it) }.readUtf8()}")
    }
}
