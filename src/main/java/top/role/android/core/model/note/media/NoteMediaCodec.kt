/*
 * Converts note media JSON between text, JSON trees and NoteMedia lists. The string helpers go
 * through parse and then readModel, so blank or literal-null text gives an empty list, while
 * non-array JSON fails the require check. The image ids, count and comparison helpers all build on
 * these.
 */
package top.role.android.core.model.note.media

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

object NoteMediaCodec {
    /**
     * Unknown keys are skipped so extra fields don't break decoding, and encodeDefaults writes
     * type even when it is image.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    private val serializer: KSerializer<List<NoteMedia>> = ListSerializer(NoteMedia.serializer())

    fun parse(raw: String?): JsonElement? {
        if (raw.isNullOrBlank()) return null
        return json.parseToJsonElement(raw).takeIf { it !is JsonNull }
    }

    fun stringify(media: JsonElement): String = json.encodeToString(JsonElement.serializer(), media)

    fun readModel(media: JsonElement): List<NoteMedia> {
        require(media is JsonArray) { "NOTE_MEDIA_ARRAY_REQUIRED" }
        return json.decodeFromJsonElement(serializer, media)
    }

    fun readModel(raw: String?): List<NoteMedia> {
        val element = parse(raw) ?: return emptyList()
        return readModel(element)
    }

    fun stringifyModel(media: List<NoteMedia>): String = json.encodeToString(serializer, media)

    /**
     * Keeps image entries with a non-blank id, ascending by order; sortedBy is stable, so equal
     * orders keep their array order.
     */
    fun extractImages(raw: String?): List<NoteMedia> {
        return readModel(raw)
            .filter { it.type == "image" && it.imageId.isNotBlank() }
            .sortedBy { it.order }
    }

    fun extractImageIds(raw: String?): List<String> {
        return extractImages(raw).map { it.imageId }
    }

    fun imageCount(raw: String?): Int {
        return extractImages(raw).size
    }

    /**
     * Compares decoded lists, so JSON key order and whitespace are ignored but entry order
     * matters.
     */
    fun sameMedia(leftJson: String?, rightJson: String?): Boolean {
        return readModel(leftJson) == readModel(rightJson)
    }
}
