/*
 * Maps text offsets and selections to line indices, keeps a per-line metadata list aligned with
 * newline-split text after edits, and derives a block label for each line.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.TextRange

fun lineIndexAt(text: String, offset: Int): Int {
    val safeOffset = offset.coerceIn(0, text.length)
    return text.take(safeOffset).count { it == '\n' }
}

fun lineIndicesForSelection(text: String, selection: TextRange): IntRange {
    val first = lineIndexAt(text, selection.min)
    val last = lineIndexAt(
        text,
        if (selection.collapsed) selection.min else (selection.max - 1),
    )
    return first..last
}

/**
 * Keeps per-line metadata aligned with the text after an edit: unchanged leading and
 * trailing lines keep their metadata, changed lines reuse or inherit it.
 */
fun reconcileLineMetadata(lines: SnapshotStateList<RichLineMeta>, before: String, after: String) {
    if (before == after) return
    val oldLines = before.split('\n')
    val newLines = after.split('\n')
    val oldMeta = lines.toList()
    var prefix = 0
    while (prefix < oldLines.size && prefix < newLines.size && oldLines[prefix] == newLines[prefix]) {
        prefix++
    }
    var oldSuffix = 0
    // Bounded by each size minus prefix, so the matched prefix and suffix never overlap.
    while (
        oldSuffix < oldLines.size - prefix &&
        oldSuffix < newLines.size - prefix &&
        oldLines[oldLines.lastIndex - oldSuffix] == newLines[newLines.lastIndex - oldSuffix]
    ) {
        oldSuffix++
    }
    val oldChanged = oldLines.size - prefix - oldSuffix
    val newChanged = newLines.size - prefix - oldSuffix
    val next = ArrayList<RichLineMeta>()
    next += oldMeta.take(prefix)
    // Example: going from [a,b,c] to [a,x,y,c] gives prefix 1 and suffix 1. Line x keeps b's
    // metadata, and y gets fresh metadata.
    val replaced = oldMeta.getOrNull(prefix).takeIf { oldChanged > 0 }
    // On a pure insertion, such as pressing Enter at the end of a line, new lines inherit the list
    // type of the line above, unchecked.
    val replacementBase = replaced ?: oldMeta.getOrNull(prefix - 1)
    repeat(newChanged) { index ->
        if (index == 0 && replaced != null) {
            next += replaced
        } else {
            next += RichLineMeta(list = replacementBase?.list?.copy(checked = false))
        }
    }
    next += oldMeta.takeLast(oldSuffix)
    lines.clear()
    lines.addAll(next.ifEmpty { listOf(RichLineMeta()) })
}

fun blockLabel(meta: RichLineMeta): String {
    meta.list?.let { list ->
        return when (list.type) {
            "bullet" -> ""
            "numbered" -> ""
            "checkbox" -> if (list.checked == true) "" else ""
            else -> list.type
        }
    }
    return meta.variant
        ?.takeIf { it != "paragraph" }
        ?.uppercase()
        .orEmpty()
}
