// Stand-in for the monitoring backend that the online storage reports its usage entries to (the
// real one cannot be had): a small HTTP server on 127.0.0.1 that keeps the entries it receives in
// memory. The app reads its base URL from MonitoringConfig.serverUrl, which the tests and the start
// command point at it.
package standin.monitoring

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Takes `POST /entries` with a JSON array of entries; anything else is 404, a body that is no array 400. */
class MonitoringEndpoint {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val mapper = ObjectMapper()

    /** The entries received so far, in order. */
    val entries: MutableList<JsonNode> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            val code = when {
                exchange.requestMethod != "POST" || exchange.requestURI.path != "/entries" -> 404
                else -> runCatching { mapper.readTree(body) }.getOrNull()?.takeIf { it.isArray }?.let { array ->
                    array.forEach { entries.add(it) }
                    204
                } ?: 400
            }
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
