/*
 * Converts one raw JSON note object, such as an entry of a pulled changes list, into a
 * RemoteNoteSnapshot, reading each field through small typed readers that share one primitive
 * check.
 */
package top.role.android.core.model.note

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

import top.role.android.core.model.note.content.NoteContentCodec

fun JsonObject.toRemoteNoteSnapshot(): RemoteNoteSnapshot {
    // Only _id and status are required strings, and each throws IllegalArgumentException when
    // missing; other strings become null, with title falling back to empty.
    val id = readString("_id") ?: throw IllegalArgumentException("Missing Note _id")
    return RemoteNoteSnapshot(
        noteId = id,
        clientKey = readString("clientKey"),
        dayKey = readString("dayKey"),
        onlyDay = readBoolean("onlyDay"),
        title = readString("title").orEmpty(),
        content = this["content"]?.takeIf { it !is JsonNull },
        text = NoteContentCodec.extractText(this["content"]?.takeIf { it !is JsonNull }),
        pinned = this["pinned"].asJsonPrimitiveOrNull()?.booleanOrNull == true,
        status = readString("status") ?: throw IllegalArgumentException("Missing Note status"),
        version = readNumber("version"),
        createdAt = readNumber("createdAt"),
        updatedAt = readNumber("updatedAt"),
    )
}

private fun JsonObject.readString(key: String): String? {
    return this[key].asJsonPrimitiveOrNull()?.contentOrNull
}

private fun JsonObject.readNumber(key: String): Double {
    // Quoted numerals also parse here, since doubleOrNull reads the primitive's content; for
    // example "12" gives 12.0.
    return this[key].asJsonPrimitiveOrNull()?.doubleOrNull
        ?: throw IllegalStateException("Missing Note field: $key")
}

private fun JsonObject.readBoolean(key: String): Boolean {
    return this[key].asJsonPrimitiveOrNull()?.booleanOrNull
        ?: throw IllegalStateException("Missing Note field: $key")
}

private fun JsonElement?.asJsonPrimitiveOrNull(): JsonPrimitive? {
    return this as? JsonPrimitive
}
