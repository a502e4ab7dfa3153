/* Stand-in for the content server behind https://api.app.example/, which can't be had here. */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Serves `tags/{projectId}`, `post-tag/{project}/{tagId}` and `quiz-project/{projectId}` on
 * loopback from a JSON data file holding the arrays "tags", "posts" and "questions", whose items
 * name their "project" (and a post its "tag"). What the data lacks answers 404. The file is read
 * for each request, so edits to it show at once.
 */
class ContentServer(private val dataFile: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val ids = path.drop(1).map { it.toIntOrNull() ?: -1 }
        val (key, items) = when {
            path[0] == "tags" && ids.size == 1 -> "tags" to select("tags", "project" to ids[0])
            path[0] == "post-tag" && ids.size == 2 -> "posts" to select("tags", "project" to ids[0], "id" to ids[1])
                ?.let { select("posts", "project" to ids[0], "tag" to ids[1]) ?: JsonArray() }
            path[0] == "quiz-project" && ids.size == 1 -> "questions" to select("questions", "project" to ids[0])
            else -> "" to null
        }
        val status = if (items == null) 404 else 200
        val text = items?.let { JsonObject().apply { add(key, it) }.toString() } ?: "{\"error\":\"Not found\"}"
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The items of the named array whose fields match, or null when none does. */
    private fun select(name: String, vararg match: Pair<String, Int>): JsonArray? {
        val found = JsonArray()
        JsonParser.parseString(dataFile.readText()).asJsonObject.getAsJsonArray(name)?.map { it.asJsonObject }
            ?.filter { item -> match.all { (field, value) -> item.get(field)?.asInt == value } }
            ?.forEach { found.add(it) }
        return found.takeIf { it.size() > 0 }
    }

    fun stop() = server.stop(0)
}
