/*
 * Part of the stand-in for the app's servers (DESIGN §4): the Convex deployment's HTTP protocol
 * and its function registry.
 *
 * POST /api/query, /api/mutation, /api/action with {"path": "<function name>", "args": {...}}
 * (a "format" key is ignored); "Authorization: Bearer <token>" names the caller, the user of a
 * token that the site's sign-in endpoints issued (absent, unknown or expired token: no user).
 * Replies:
 *   success: HTTP 200 {"status":"success","value":<value>,"logLines":[]}
 *   error:   {"status":"error","errorMessage":"<CODE>: <text>","errorData":{"code":..,"message":..},"logLines":[]}
 *            with HTTP 200 when the function raised it (FunctionError, e.g. APP_NOT_AUTHENTICATED),
 *            400 for a malformed body or a function called through the wrong endpoint (BAD_REQUEST,
 *            WRONG_FUNCTION_KIND), 404 for an unknown name (FUNCTION_NOT_FOUND) and 500 for a
 *            fault in the function (INTERNAL_ERROR).
 * Functions are registered by the exact name the app passes, prefix included
 * ("mobile/native/..." or "mobile/android/..."); each area registers its own (functions/Areas.kt).
 */
package top.role.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.logging.Level
import java.util.logging.Logger

enum class FunctionKind(val endpoint: String) {
    QUERY("query"),
    MUTATION("mutation"),
    ACTION("action"),
}

/**
 * An error a function raises on purpose; the reply's errorMessage is "<code>: <message>", which
 * the app's callers search for the code.
 */
class FunctionError(
    val code: String,
    val text: String = code,
    val data: JsonElement? = null,
) : RuntimeException("$code: $text")

/** What a function is given: its arguments, the caller (a "users" document or null) and the store. */
class FunctionCall(
    val name: String,
    val kind: FunctionKind,
    val args: JsonObject,
    val user: JsonObject?,
    val store: Store,
    val server: BackendServer,
) {
    val userId: String? get() = user?.string("id")

    /** The caller, or the error the app reads as "signed out" (APP_NOT_AUTHENTICATED). */
    fun requireUser(): JsonObject = user ?: throw FunctionError(NOT_AUTHENTICATED, "请先登录")

    fun string(key: String): String? = args.string(key)

    fun double(key: String): Double? = args.double(key)

    fun bool(key: String): Boolean? = args.bool(key)

    fun obj(key: String): JsonObject? = args.obj(key)

    fun array(key: String): JsonArray? = args.array(key)

    fun requireString(key: String): String =
        string(key) ?: throw FunctionError(INVALID_ARGUMENT, "缺少参数 $key")

    companion object {
        const val NOT_AUTHENTICATED = "APP_NOT_AUTHENTICATED"
        const val INVALID_ARGUMENT = "INVALID_ARGUMENT"
    }
}

typealias ConvexFunction = (FunctionCall) -> JsonElement

class RegisteredFunction(val name: String, val kind: FunctionKind, val body: ConvexFunction)

class FunctionRegistry {
    private val functions = LinkedHashMap<String, RegisteredFunction>()

    fun query(name: String, body: ConvexFunction) = register(name, FunctionKind.QUERY, body)

    fun mutation(name: String, body: ConvexFunction) = register(name, FunctionKind.MUTATION, body)

    fun action(name: String, body: ConvexFunction) = register(name, FunctionKind.ACTION, body)

    fun register(name: String, kind: FunctionKind, body: ConvexFunction) {
        require(name !in functions) { "Function $name is registered twice" }
        functions[name] = RegisteredFunction(name, kind, body)
    }

    operator fun get(name: String): RegisteredFunction? = functions[name]

    val names: Set<String> get() = functions.keys
}

internal class ConvexEndpoints(private val server: BackendServer) {
    private val log = Logger.getLogger("top.role.backend.convex")

    fun install(routes: Routes) {
        for (kind in FunctionKind.entries) {
            routes.add("POST", "/api/${kind.endpoint}") { request -> handle(kind, request) }
        }
    }

    private fun handle(kind: FunctionKind, request: Request): Response {
        val body = request.jsonObject()
            ?: return error(400, "BAD_REQUEST", "The body must be a JSON object")
        val name = body.string("path")
            ?: return error(400, "BAD_REQUEST", "The body needs \"path\"")
        val args = when (val raw = body["args"]) {
            null, JsonNull -> JsonObject(emptyMap())
            is JsonObject -> raw
            else -> return error(400, "BAD_REQUEST", "\"args\" must be an object")
        }
        val function = server.functions[name]
            ?: return error(404, "FUNCTION_NOT_FOUND", "No function $name")
        if (function.kind != kind) {
            return error(400, "WRONG_FUNCTION_KIND", "$name is a ${function.kind.endpoint}, not a ${kind.endpoint}")
        }
        val store = server.store
        return try {
            val value = store.locked {
                val call = FunctionCall(name, kind, args, store.userForToken(request.bearerToken), store, server)
                function.body(call)
            }
            log.fine { "${kind.endpoint} $name -> success" }
            jsonResponse(
                200,
                jsonOf("status" to "success", "value" to value, "logLines" to JsonArray(emptyList())),
            )
        } catch (failure: FunctionError) {
            log.fine { "${kind.endpoint} $name -> ${failure.message}" }
            error(200, failure.code, failure.text, failure.data)
        } catch (failure: Exception) {
            log.log(Level.WARNING, "${kind.endpoint} $name failed", failure)
            error(500, "INTERNAL_ERROR", failure.message ?: failure.javaClass.name)
        }
    }

    private fun error(status: Int, code: String, text: String, data: JsonElement? = null): Response =
        jsonResponse(
            status,
            jsonOf(
                "status" to "error",
                "errorMessage" to "$code: $text",
                "errorData" to (data ?: jsonOf("code" to JsonPrimitive(code), "message" to text)),
                "logLines" to JsonArray(emptyList()),
            ),
        )
}
