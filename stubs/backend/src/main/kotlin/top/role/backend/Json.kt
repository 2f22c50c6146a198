/*
 * Part of the stand-in for the app's servers (DESIGN §4): the JSON helpers its handlers share.
 * Documents and replies are kotlinx.serialization JsonObjects; these read fields and build objects.
 */
package top.role.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/** The stand-in's JSON: reads what it is sent leniently about extra keys, writes defaults. */
val BackendJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/** A field as text (numbers and booleans give their literal); null when absent or JSON null. */
fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

fun JsonObject.double(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull

fun JsonObject.long(key: String): Long? =
    (this[key] as? JsonPrimitive)?.let { it.longOrNull ?: it.doubleOrNull?.toLong() }

fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

fun JsonObject.array(key: String): JsonArray? = this[key] as? JsonArray

/** This object with [fields] set; a null value removes the key. */
fun JsonObject.with(fields: Map<String, Any?>): JsonObject {
    val next = LinkedHashMap<String, JsonElement>(this)
    for ((key, value) in fields) {
        if (value == null) next.remove(key) else next[key] = toJson(value)
    }
    return JsonObject(next)
}

fun JsonObject.with(vararg fields: Pair<String, Any?>): JsonObject = with(fields.toMap())

/**
 * An object from Kotlin values; a null value is written as JSON null (the app's types need some
 * keys present with null). Values go through [toJson].
 */
fun jsonOf(vararg fields: Pair<String, Any?>): JsonObject =
    JsonObject(fields.associate { (key, value) -> key to toJson(value) })

/**
 * Kotlin values as JSON: JsonElement as it is, String, Number, Boolean, null, Map with String
 * keys, Iterable and Array.
 */
fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
    is Iterable<*> -> JsonArray(value.map { toJson(it) })
    is Array<*> -> JsonArray(value.map { toJson(it) })
    else -> throw IllegalArgumentException("No JSON form for ${value::class.java.name}")
}
