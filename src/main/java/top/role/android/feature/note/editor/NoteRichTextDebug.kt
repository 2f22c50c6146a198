/*
 * Turns the text field's current text and span styles into a pretty-printed JSON snapshot of lines
 * and runs. The text is split at newlines. Within each line, span edges become cut points. Each
 * segment becomes a run whose marks combine bold, italic and underline from the spans that overlap
 * it. The lines are then wrapped in a version-1 BlockContent and encoded.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import top.role.android.core.model.note.content.BlockContent
import top.role.android.core.model.note.content.BlockLine
import top.role.android.core.model.note.content.BlockMark
import top.role.android.core.model.note.content.BlockRun

private val debugJson = Json { prettyPrint = true }

/** 用于编辑器内调试：按行拆 run，透出近似当前富文本样式的原始内容。 */
fun buildRichTextDebugJson(state: TextFieldState): String {
    val text = state.text.toString()
    // Spans are read once for the whole text and clipped to each line below.
    val spans = state.textStyles.getSpanStyles(TextRange(0, text.length))
    val lines = mutableListOf<BlockLine>()
    var cursor = 0
    var lineIndex = 0

    while (true) {
        val newlineAt = text.indexOf('\n', cursor)
        val lineEnd = if (newlineAt >= 0) newlineAt else text.length
        // The line's start and end are always cut points, so an empty line leaves a one-element
        // set, zipWithNext yields no pairs, and the line gets no runs.
        val boundaries = mutableSetOf(cursor, lineEnd)
        spans.forEach { span ->
            val start = maxOf(cursor, span.start)
            val end = minOf(lineEnd, span.end)
            if (start < end) {
                boundaries += start
                boundaries += end
            }
        }

        val runs = boundaries
            .sorted()
            .zipWithNext()
            .mapIndexedNotNull { runIndex, (start, end) ->
                if (start >= end) return@mapIndexedNotNull null
                // Overlap is tested against the unclipped span bounds, and the strict comparisons
                // skip spans that only touch a run's edge.
                val overlapped = spans.filter { it.start < end && it.end > start }
                val bold = overlapped.any { it.item.fontWeight == FontWeight.Bold }
                val italic = overlapped.any { it.item.fontStyle == FontStyle.Italic }
                val underline = overlapped.any {
                    it.item.textDecoration?.contains(TextDecoration.Underline) == true
                }
                BlockRun(
                    id = "preview-run-${lineIndex + 1}-${runIndex + 1}",
                    text = text.substring(start, end),
                    mark = if (bold || italic || underline) {
                        BlockMark(
                            bold = bold.takeIf { it },
                            italic = italic.takeIf { it },
                            underline = underline.takeIf { it },
                        )
                    } else {
                        null
                    }
                )
            }

        lines += BlockLine(
            id = "preview-line-${lineIndex + 1}",
            runs = runs.ifEmpty {
                listOf(
                    BlockRun(
                        id = "preview-run-${lineIndex + 1}-1",
                        text = ""
                    )
                )
            }
        )

        // A trailing newline causes one more pass, which adds an empty last line.
        if (newlineAt < 0) break
        cursor = newlineAt + 1
        lineIndex += 1
    }

    val payload = BlockContent(
        v = 1,
        lines = lines
    )
    return debugJson.encodeToString(
        buildJsonObject {
            put("v", JsonPrimitive(payload.v))
            // Each line is encoded on its own and placed next to the version number.
            put("lines", JsonArray(payload.lines.map { debugJson.encodeToJsonElement(it) }))
        }
    )
}
