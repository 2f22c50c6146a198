/*
 * Renders a read-only diagnostic view of a rich text editor as a Compose column: the cursor or
 * selection range, undo and redo availability, IME composition, pending marks, size counts, the
 * active line's block and alignment, and the exported content as pretty-printed JSON. Every value
 * is read from the editor on each recomposition, so the panel shows whatever state the editor
 * holds when drawn, and nothing is written back.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import top.role.android.core.model.note.content.BlockLine

/**
 * Pretty printing puts one field per line for reading, while explicitNulls=false and
 * encodeDefaults=false drop null and default-valued properties, so the dump lists only fields that
 * carry data.
 */
private val json = Json {
    prettyPrint = true
    explicitNulls = false
    encodeDefaults = false
}

@Composable
fun RichTextDebugPanel(editor: RichTextEditorState) {
    val content = editor.export()
    // Each BlockLine is encoded to a JSON element with its own serializer, wrapped with a version
    // field "v" of 1 to match the "BlockContent v1" heading, and the whole tree is turned into a
    // string once; an empty document gives an empty lines array.
    val serialized = buildJsonObject {
        put("v", 1)
        put("lines", JsonArray(content.lines.map { json.encodeToJsonElement(BlockLine.serializer(), it) }))
    }.let { json.encodeToString(JsonElement.serializer(), it) }
    val selection = editor.field.selection
    val composition = editor.field.composition
    // Counts span styles over the full range 0..length; empty text gives the range 0..0.
    val styleSpanCount = editor.field.textStyles.getSpanStyles(TextRange(0, editor.field.text.length)).size
    // Formats each pending mark as label=value, joined by joinToString's default ", " separator;
    // with no entries the empty string becomes "None".
    val pendingLabel = editor.pendingMarks.entries.joinToString { "${it.key.label}=${it.value}" }
        .ifEmpty { "None" }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        HorizontalDivider()
        // Using min and max shows the lower offset first even for a backward selection; a
        // collapsed selection gets the cursor tag, otherwise the range tag.
        Text(
            text = "Selection: ${selection.min}–${selection.max}${if (selection.collapsed) " (光标)" else " (选区)"}",
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = "Undo: ${editor.field.undoState.canUndo} · Redo: ${editor.field.undoState.canRedo}",
            style = MaterialTheme.typography.labelSmall,
        )
        // Composition is null when no IME composition is active and is then shown as "None".
        Text(
            text = "Composition: ${composition?.let { "${it.min}–${it.max}" } ?: "None"}  · Pending: $pendingLabel",
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = buildString {
                append("Text: ")
                append(editor.field.text.length)
                append(" · Lines: ")
                append(content.lines.size)
                append(" · Runs: ")
                // Sums runs across all lines, so lines with 2 and 3 runs show 5.
                append(content.lines.sumOf { it.runs.size })
                append(" · Styles: ")
                append(styleSpanCount)
            },
            style = MaterialTheme.typography.labelSmall,
        )
        // A null alignment on the active line is displayed as "left".
        Text(
            text = "当前段落：${blockLabel(editor.activeLine)} · 对齐：${editor.activeLine.align ?: "left"}",
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = "BlockContent v1",
            style = MaterialTheme.typography.titleMedium,
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            // SelectionContainer makes the JSON text selectable so it can be copied.
            SelectionContainer {
                Text(
                    text = serialized,
                    modifier = Modifier.padding(16.dp),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Text(
            text = "仅内存测试 · 返回后不保存",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
