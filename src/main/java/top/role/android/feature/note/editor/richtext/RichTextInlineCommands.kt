/*
 * Inline formatting commands for a Compose text field: the query functions check whether a mark
 * covers a range or sits at the cursor, and the edit commands strip matching spans from the
 * selection and then may add a new one. toggleInlineMark and setInlineValue both run
 * clearInlineStyle before adding, inside one edit block, so the selection never ends up with
 * overlapping copies of the same mark. The span factories at the end build the SpanStyle values
 * that are passed to setInlineValue.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.text.input.ExpandPolicy
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/**
 * Returns whether every character in [range] is covered by [mark].
 */
internal fun isRangeMarked(state: TextFieldState, range: TextRange, mark: RichInlineMark): Boolean {
    if (range.collapsed) return false
    val matches = state.textStyles.getSpanStyles(range).filter { mark.matches(it.item) }
    // Walks forward from range.min, jumping to the farthest end among the spans that cover the
    // current position; for example, range 0..6 with spans 0..3 and 2..6 advances 0 to 3 to 6 and
    // returns true, while a gap at any position returns false.
    var uncovered = range.min
    while (uncovered < range.max) {
        val nextUncovered = matches
            .filter { it.start <= uncovered && it.end > uncovered }
            .maxOfOrNull { it.end }
            ?: return false
        uncovered = nextUncovered
    }
    return true
}

/** Returns whether the character before the cursor (or the first character) carries [mark]. */
internal fun markAtCursor(state: TextFieldState, mark: RichInlineMark): Boolean {
    if (state.text.isEmpty()) return false
    val cursor = state.selection.min
    // Position 0 has no preceding character, so the first character is inspected instead.
    val index = if (cursor == 0) 0 else cursor - 1
    return state.textStyles.getSpanStyles(TextRange(index, index + 1)).any { mark.matches(it.item) }
}

/** Returns whether every character in [range] of this buffer is covered by a valid [mark] span. */
internal fun TextFieldBuffer.bufferRangeMarked(range: TextRange, mark: RichInlineMark): Boolean {
    if (range.collapsed) return false
    // Uses the same coverage walk as isRangeMarked, but over live buffer spans, skipping entries
    // that isValid rejects.
    val matches = getSpanStyles(range).filter { it.isValid && mark.matches(it.spanStyle) }
    var uncovered = range.min
    while (uncovered < range.max) {
        val nextUncovered = matches
            .filter { it.textRange.start <= uncovered && it.textRange.end > uncovered }
            .maxOfOrNull { it.textRange.end }
            ?: return false
        uncovered = nextUncovered
    }
    return true
}

/** Removes spans matching [predicate] from [target], trimming or splitting spans that extend beyond it. */
internal fun TextFieldBuffer.clearInlineStyle(target: TextRange, predicate: (SpanStyle) -> Boolean) {
    if (target.collapsed) return
    val selectionStart = target.min
    val selectionEnd = target.max
    // A matching span is removed when it lies fully inside the target, split when it encloses the
    // target, and otherwise trimmed on the side that overlaps.
    getSpanStyles(TextRange(selectionStart, selectionEnd)).filter { predicate(it.spanStyle) }.forEach { style ->
        if (!style.isValid) return@forEach
        val range = style.textRange
        if (range.start >= selectionStart && range.end <= selectionEnd) {
            removeStyle(style)
        } else if (range.start < selectionStart && range.end > selectionEnd) {
            // For example, span 0..10 with target 3..5 becomes 0..3 plus a new copy over 5..10;
            // the end is read before setting textRange shrinks the span.
            val trailingEnd = range.end
            val spanStyle = style.spanStyle
            style.textRange = TextRange(range.start, selectionStart)
            addStyle(spanStyle, TextRange(selectionEnd, trailingEnd), ExpandPolicy.AtEnd)
        } else if (range.start < selectionStart) {
            style.textRange = TextRange(range.start, selectionStart)
        } else style.textRange = TextRange(selectionEnd, range.end)
    }
}

/** Toggles [mark] for the current non-collapsed [selection]. */
internal fun TextFieldState.toggleInlineMark(mark: RichInlineMark) {
    val selection = selection
    if (selection.collapsed) return
    // Coverage is read before the edit because clearing changes it; a fully covered selection is
    // toggled off, and a partly covered one becomes fully marked.
    val active = isRangeMarked(this, selection, mark)
    edit {
        clearInlineStyle(selection) { mark.matches(it) }
        if (!active) addStyle(mark.spanStyle, selection, ExpandPolicy.AtEnd)
    }
}

/**
 * Applies a dynamic [SpanStyle] within the current non-collapsed [selection].
 *
 * A null [style] removes matching styles without adding another span.
 */
internal fun TextFieldState.setInlineValue(style: SpanStyle?, predicate: (SpanStyle) -> Boolean) {
    val selection = selection
    if (selection.collapsed) return
    edit {
        clearInlineStyle(selection, predicate)
        style?.let { addStyle(it, selection, ExpandPolicy.AtEnd) }
    }
}

internal fun colorSpan(color: Color): SpanStyle = SpanStyle(color = color)

internal fun highlightSpan(color: Color): SpanStyle = SpanStyle(background = color)

internal fun fontSizeSpan(size: Int): SpanStyle = SpanStyle(fontSize = size.sp)

internal fun fontFamilySpan(family: FontFamily): SpanStyle = SpanStyle(fontFamily = family)
