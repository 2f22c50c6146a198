/*
 * Converts note content between raw JSON strings, generic JSON trees and the BlockContent model,
 * and builds or extends content from plain text. Incoming JSON goes through normalizeVersion in
 * both parse and readModel, so a version written as 1.0 compares and decodes like 1. Plain text is
 * split on normalized line breaks into lines holding one run each, with fresh random UUIDs for
 * line and run ids. One shared Json configuration handles all encoding and decoding.
 */
package top.role.android.core.model.note.content

import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

object NoteContentCodec {
    /**
     * Unknown keys are skipped when decoding, nulls are left out when encoding, and default values
     * are still written.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    fun parse(raw: String?): JsonElement? {
        // Null, empty or whitespace-only input yields null, and a literal JSON null also becomes
        // null rather than JsonNull.
        if (!raw.isNullOrBlank()) {
            return json.parseToJsonElement(raw)
                .takeIf { it != JsonNull }
                ?.normalizeVersion()
        }
        return null
    }

    fun stringify(content: JsonElement): String = json.encodeToString(JsonElement.serializer(), content)

    fun readModel(content: JsonElement): BlockContent {
        val normalized = content.normalizeVersion()
        val model = json.decodeFromJsonElement(BlockContent.serializer(), normalized)
        // Any version other than 1 throws IllegalArgumentException after decoding.
        require(model.v == 1) { "Unsupported BlockContent version: ${model.v}" }
        return model
    }

    fun extractText(content: JsonElement?): String {
        if (content == null) {
            return ""
        } else {
            return readModel(content).lines.joinToString(separator = "\n") { line ->
                line.runs.joinToString(separator = "") { it.text }
            }
        }
    }

    fun fromPlainText(text: String): JsonElement {
        // The two-character sequence "\r\n" is replaced first so it counts as one break, not two.
        val normalized = text.replace("\r\n", "\n").replace("\r", "\n")
        val lines = when {
            // Only fully empty text gives no lines; inner blank lines are kept, so "a\n\nb" gives
            // three lines.
            normalized.isEmpty() -> emptyList()
            else -> normalized.split("\n").map { line ->
                BlockLine(
                    id = UUID.randomUUID().toString(),
                    runs = listOf(
                        BlockRun(
                            id = UUID.randomUUID().toString(),
                            text = line,
                        ),
                    ),
                )
            }
        }
        val content = BlockContent(
            lines = lines,
        )
        return json.encodeToJsonElement(BlockContent.serializer(), content)
    }

    /**
     * Append plain text as new paragraph blocks.
     */
    fun appendPlainText(content: BlockContent, text: String): BlockContent {
        // Trimming drops leading and trailing blank lines, and whitespace-only text returns the
        // content unchanged.
        val normalized = text.replace("\r\n", "\n").replace("\r", "\n").trim()
        if (normalized.isEmpty()) return content
        val newLines = normalized.split("\n").map { line ->
            BlockLine(
                id = UUID.randomUUID().toString(),
                variant = "paragraph",
                runs = listOf(
                    BlockRun(
                        id = UUID.randomUUID().toString(),
                        text = line,
                    ),
                ),
            )
        }
        return content.copy(lines = content.lines + newLines)
    }

    fun stringifyModel(content: BlockContent): String {
        return json.encodeToString(BlockContent.serializer(), content)
    }

    fun sameContent(leftJson: String?, rightJson: String?): Boolean {
        // Compares parsed trees, so whitespace and key order don't matter, and two null or blank
        // inputs count as equal.
        return parse(leftJson) == parse(rightJson)
    }

    // Rewrites a floating-point version 1.0 as the integer 1.
    private fun JsonElement.normalizeVersion(): JsonElement {
        val root = this as? JsonObject ?: return this
        val version = root["v"] as? JsonPrimitive ?: return this
        // doubleOrNull reads the primitive's content, so a quoted "1" is rewritten to the integer
        // 1 as well.
        return if (version.doubleOrNull == 1.0) {
            JsonObject(root + ("v" to JsonPrimitive(1)))
        } else {
            this
        }
    }
}
