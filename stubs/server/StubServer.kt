// Replaces the app's server: a stand-in that answers the app's requests here, for tests and for
// running the app on this machine. It is not the real service.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URI
import javax.imageio.ImageIO

/** One area of methods (accounts, recharges, ...) registering its handlers on the server. */
interface Area {
    fun install(server: StubServer)
}

class StubServer(val port: Int) {

    private val handlers = HashMap<String, (JsonObject) -> Any>()
    private var http: HttpServer? = null

    /** Registers the handler of one MethodName; its result is sent as is (String) or via Gson. */
    fun on(methodName: String, handler: (JsonObject) -> Any) {
        handlers[methodName] = handler
    }

    /** The handler of one MethodName, so that a test can wrap it. */
    fun handler(methodName: String) = handlers[methodName]

    fun start(): StubServer {
        State.load()
        AREAS.forEach { it.install(this) }
        http = HttpServer.create(InetSocketAddress(port), 0).apply {
            createContext("/service") { ex ->
                try {
                    reply(ex, 200, "application/json; charset=utf-8", service(ex))
                } catch (e: Exception) {
                    e.printStackTrace()
                    reply(ex, 500, "text/plain", e.toString().toByteArray())
                }
            }
            createContext("/images/") { ex -> reply(ex, 200, "image/png", png(ex.requestURI.path)) }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun service(ex: HttpExchange): ByteArray {
        val req = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        val method = req.str("MethodName")
        val handler = handlers[method]
        val result = if (handler == null) fail("Unknown method: $method") else handler(req)
        return (result as? String ?: gson.toJson(result)).toByteArray(Charsets.UTF_8)
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object {
        /** Every area of methods; a new area file adds its object here. */
        val AREAS: List<Area> = listOf(AccountMethods, RechargeMethods, MoneyTransferMethods, TopupMethods, ReportMethods)

        val gson = Gson()

        /** Starts the server on the port of the app's base URL (ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN). */
        fun startOnAppPort(): StubServer =
            StubServer(URI(System.getProperty("server.url", "http://localhost:8089/")).port).start()

        /** A small PNG for any image name: one solid disc whose colour follows the name. */
        fun png(name: String): ByteArray {
            val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB)
            img.createGraphics().apply {
                color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.7f, 0.85f)
                fillOval(8, 8, 80, 80)
                dispose()
            }
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
    }
}
