// Replacement of the app's API server, for tests and tries: a small HTTP server on loopback that
// serves the methods the app's requests call, keeping its state in memory (loaded from a JSON file).
package apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** An error the server answers as {"error": {"error_code", "error_msg"}}. */
class ApiError(val code: Int, message: String) : Exception(message)

/** The form fields of one call. */
class Params(private val fields: Map<String, String>) {
    fun str(name: String): String = fields[name] ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $name is undefined")
    fun opt(name: String): String? = fields[name]
    fun int(name: String): Int = str(name).toIntOrNull() ?: throw ApiError(100, "$name is not a number")
}

class ApiServer(val state: JSONObject) {
    private val methods = HashMap<String, (Params) -> Any>()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The value for the app's "apiHost" preference. */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        listOf(
            StatsMethods::install, StoriesMethods::install, AccountMethods::install, PhotoViewerMethods::install,
            ProfileMethods::install, CommunityMethods::install, ProfileActionsMethods::install, ProfileSectionsMethods::install
        ).forEach { it(this) }
        http.createContext("/method/") { handle(it) }
    }

    fun register(name: String, handler: (Params) -> Any) {
        methods[name] = handler
    }

    /** The named list in the state, made on first use. */
    fun list(name: String): JSONArray = state.optJSONArray(name) ?: JSONArray().also { state.put(name, it) }

    fun start(): ApiServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.bufferedReader().readText()
        val fields = body.split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val name = exchange.requestURI.path.removePrefix("/method/")
        val answer = try {
            synchronized(state) {
                val token = state.optString("access_token")
                if (token.isNotEmpty() && token != fields["access_token"]) throw ApiError(5, "User authorization failed")
                val handler = methods[name] ?: throw ApiError(3, "Unknown method passed: $name")
                JSONObject().put("response", handler(Params(fields)))
            }
        } catch (e: ApiError) {
            JSONObject().put("error", JSONObject().put("error_code", e.code).put("error_msg", e.message))
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun load(file: File): ApiServer = ApiServer(JSONObject(file.readText()))
    }
}
