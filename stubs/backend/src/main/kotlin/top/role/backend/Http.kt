/*
 * Part of the stand-in for the app's servers (DESIGN §4): requests, replies and the route table
 * over the JDK's com.sun.net.httpserver. Each area (Convex protocol, site auth, notes AI, files)
 * adds its routes; later areas (payments) add theirs the same way.
 */
package top.role.backend

import com.sun.net.httpserver.Headers
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Headers,
    val body: ByteArray,
) {
    /** The token of "Authorization: Bearer <token>", or null. */
    val bearerToken: String?
        get() = headers.getFirst("Authorization")?.trim()
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    val contentType: String? get() = headers.getFirst("Content-Type")

    fun text(): String = body.toString(Charsets.UTF_8)

    /** The body as a JSON object, or null when it is not one. */
    fun jsonObject(): JsonObject? = runCatching { BackendJson.parseToJsonElement(text()) as? JsonObject }.getOrNull()
}

class Response(
    val status: Int,
    val contentType: String?,
    val body: ByteArray,
)

fun jsonResponse(status: Int, value: JsonElement): Response =
    Response(status, "application/json; charset=utf-8", value.toString().toByteArray(Charsets.UTF_8))

fun emptyResponse(status: Int): Response = Response(status, null, ByteArray(0))

typealias Handler = (Request) -> Response

/** Routes by method and exact path, or by method and path prefix (the longest prefix wins). */
class Routes {
    private val exact = HashMap<String, Handler>()
    private val prefixes = ArrayList<Triple<String, String, Handler>>()

    fun add(method: String, path: String, handler: Handler) {
        exact["$method $path"] = handler
    }

    fun addPrefix(method: String, prefix: String, handler: Handler) {
        prefixes += Triple(method, prefix, handler)
        prefixes.sortByDescending { it.second.length }
    }

    fun find(method: String, path: String): Handler? =
        exact["$method $path"] ?: prefixes.firstOrNull { it.first == method && path.startsWith(it.second) }?.third
}
