/*
 * Finds the one stretch of text that an edit inserted by comparing the old and new strings.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.ui.text.TextRange

/**
 * Finds the single contiguous range of [next] that differs from [old], after skipping the
 * common prefix and suffix. Returns null when nothing was inserted.
 */
internal fun committedInsertionRange(old: String, next: String): TextRange? {
    var start = 0
    while (start < old.length && start < next.length && old[start] == next[start]) start += 1
    var suffix = 0
    // The suffix is capped at what remains after the prefix, so the two never overlap; for
    // example, "abc" to "abXc" gives prefix 2, suffix 1 and range 2..3, while a pure deletion
    // yields null.
    while (suffix < old.length - start &&
        suffix < next.length - start &&
        old[old.length - 1 - suffix] == next[next.length - 1 - suffix]
    ) suffix += 1
    val end = next.length - suffix
    return if (end > start) TextRange(start, end) else null
}
