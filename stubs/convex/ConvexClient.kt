// Stand-in for the Convex Android library (not served), written from the app's callers.
package dev.convex.android

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Calls the deployment's functions over HTTP: POST {deploymentUrl}/api/query|mutation|action with
 * {"path": name, "args": {...}}, and "Authorization: Bearer <token>" once signed in. The reply is
 * {"status":"success","value":...} or {"status":"error","errorMessage":...,"errorData":...}.
 */
open class ConvexClient(deploymentUrl: String) {
    private val baseUrl = deploymentUrl.trimEnd('/')
    private val httpClient = OkHttpClient()
    private val jsonMediaType = "application/json".toMediaType()

    /** The bearer token; null while signed out. */
    @Volatile
    internal var authToken: String? = null

    /** Bumped after every mutation, action and sign-in change, so subscriptions query again. */
    private val changes = MutableStateFlow(0L)

    /**
     * Runs the query when collected, again after every mutation or action of this client and every
     * [POLL_MILLIS], and emits when the value (or the error) differs from the last emission.
     */
    inline fun <reified T> subscribe(name: String, args: Map<String, Any?>? = null): Flow<Result<T>> =
        @Suppress("UNCHECKED_CAST")
        (subscribeTo(name, args, typeOf<T>()) as Flow<Result<T>>)

    suspend inline fun <reified T> mutation(name: String, args: Map<String, Any?>? = null): T =
        @Suppress("UNCHECKED_CAST")
        (call("mutation", name, args, typeOf<T>()) as T)

    /** For T = kotlin.Result<X>, a failed call comes back as Result.failure instead of being thrown. */
    suspend inline fun <reified T> action(name: String, args: Map<String, Any?>? = null): T =
        @Suppress("UNCHECKED_CAST")
        (call("action", name, args, typeOf<T>()) as T)

    @PublishedApi
    internal fun subscribeTo(name: String, args: Map<String, Any?>?, type: KType): Flow<Result<Any?>> = flow {
        var last: Any? = null
        while (true) {
            val seen = changes.value
            val outcome: Any = try {
                send("query", name, args)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e
            }
            val key = if (outcome is Exception) "${outcome::class.simpleName}: ${outcome.message}" else outcome
            if (key != last) {
                last = key
                emit(
                    if (outcome is Exception) {
                        Result.failure(outcome)
                    } else {
                        try {
                            Result.success(decode(type, outcome as JsonElement))
                        } catch (e: Exception) {
                            Result.failure(e)
                        }
                    },
                )
            }
            withTimeoutOrNull(POLL_MILLIS) { changes.first { it != seen } }
        }
    }

    @PublishedApi
    internal suspend fun call(kind: String, name: String, args: Map<String, Any?>?, type: KType): Any? {
        val wrapsResult = type.classifier == Result::class
        try {
            val value = send(kind, name, args)
            return decode(type, value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (wrapsResult) return Result.failure<Any?>(e)
            throw e
        } finally {
            invalidate()
        }
    }

    /** Lets subscriptions query again, e.g. after the token changed. */
    internal fun invalidate() {
        changes.update { it + 1 }
    }

    /** Posts one call and returns the reply's value, or throws the reply's error. */
    private suspend fun send(kind: String, name: String, args: Map<String, Any?>?): JsonElement {
        val body = JsonObject(
            mapOf("path" to JsonPrimitive(name), "args" to toJson(args.orEmpty())),
        ).toString()
        val request = Request.Builder()
            .url("$baseUrl/api/$kind")
            .post(body.toRequestBody(jsonMediaType))
            .apply { authToken?.let { header("Authorization", "Bearer $it") } }
            .build()
        val (status, raw) = try {
            runInterruptible(Dispatchers.IO) {
                httpClient.newCall(request).execute().use { it.code to it.body?.string().orEmpty() }
            }
        } catch (e: IOException) {
            currentCoroutineContext().ensureActive()
            throw InternalError("$kind $name failed: ${e.message}", e)
        }
        val reply = try {
            json.parseToJsonElement(raw).jsonObject
        } catch (e: Exception) {
            throw ServerError("$kind $name: HTTP $status: $raw")
        }
        return when (reply["status"]?.jsonPrimitive?.contentOrNull) {
            "success" -> reply["value"] ?: JsonNull
            "error" -> {
                val message = reply["errorMessage"]?.jsonPrimitive?.contentOrNull ?: "$kind $name failed"
                when (val data = reply["errorData"]) {
                    null, JsonNull -> throw ServerError(message)
                    else -> {
                        val text = (data as? JsonPrimitive)?.takeIf { it.isString }?.content ?: data.toString()
                        throw ConvexError(if (text in message) message else "$message: $text", data.toString())
                    }
                }
            }
            else -> throw ServerError("$kind $name: HTTP $status: $raw")
        }
    }

    /** Decodes into [type]; for kotlin.Result<X> it decodes X and wraps it. */
    private fun decode(type: KType, value: JsonElement): Any? =
        if (type.classifier == Result::class) {
            Result.success(decode(type.arguments.first().type!!, value))
        } else {
            json.decodeFromJsonElement(json.serializersModule.serializer(type), value)
        }

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        else -> throw IllegalArgumentException("Unsupported Convex argument: ${value::class.qualifiedName}")
    }

    private companion object {
        const val POLL_MILLIS = 1_500L
        val json = Json { ignoreUnknownKeys = true }
    }
}

// The app imports these by name; members of ConvexClient take precedence, so both forward to them.

inline fun <reified T> ConvexClient.subscribe(name: String, args: Map<String, Any?>? = null): Flow<Result<T>> =
    this.subscribe<T>(name, args)

suspend inline fun <reified T> ConvexClient.mutation(name: String, args: Map<String, Any?>? = null): T =
    this.mutation<T>(name, args)
