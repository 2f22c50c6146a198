/*
 * Converts between a stored BlockContent document and the Compose text field behind the rich text
 * editor, in both directions. Loading uses plainText to get the field's text, then
 * importInlineStyles to lay each run's BlockMark onto that text as span styles, at offsets that
 * count one character for every newline between lines. Saving goes through export, which splits
 * the field's text back into lines, cuts each line into runs wherever a style starts or ends, and
 * rebuilds marks with fromStyles. Run ids are reused from the editor's previousRuns map, which
 * export also refreshes, so ids stay stable across repeated saves.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.text.input.ExpandPolicy
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import java.util.UUID
import top.role.android.core.model.note.content.BlockContent
import top.role.android.core.model.note.content.BlockLine
import top.role.android.core.model.note.content.BlockMark
import top.role.android.core.model.note.content.BlockRun

/** 编辑器状态与 [BlockContent] 之间的双向映射。 */
internal object RichTextContentMapper {
    /**
     * Lines are joined with a single newline and no trailing one, which is the layout
     * importInlineStyles and export assume when they count offsets.
     */
    fun plainText(content: BlockContent): String =
        content.lines.joinToString("\n") { line -> line.runs.joinToString("") { it.text } }

    /**
     * Expects the field to already hold plainText(content); offsets come from run lengths alone,
     * so any other text would put styles on the wrong characters.
     */
    fun importInlineStyles(field: TextFieldState, content: BlockContent) {
        field.edit {
            var offset = 0
            // offset is the running character position in the joined text, e.g. lines "ab" and
            // "cd" put the second line's first run at 3.
            content.lines.forEachIndexed { lineIndex, line ->
                line.runs.forEach { run ->
                    val end = offset + run.text.length
                    // A zero-length run has offset equal to end, so it adds no style and leaves
                    // offset unchanged.
                    if (offset < end) {
                        val range = TextRange(offset, end)
                        val mark = run.mark
                        // Each true flag adds its own span, while null or false flags add nothing;
                        // AtEnd lets the style extend over text typed right after the range.
                        if (mark?.bold == true) addStyle(
                            RichInlineMark.Bold.spanStyle,
                            range,
                            ExpandPolicy.AtEnd,
                        )
                        if (mark?.italic == true) addStyle(
                            RichInlineMark.Italic.spanStyle,
                            range,
                            ExpandPolicy.AtEnd,
                        )
                        if (mark?.underline == true) addStyle(
                            RichInlineMark.Underline.spanStyle,
                            range,
                            ExpandPolicy.AtEnd,
                        )
                        if (mark?.strikethrough == true) addStyle(
                            RichInlineMark.Strike.spanStyle,
                            range,
                            ExpandPolicy.AtEnd,
                        )
                        if (mark?.code == true) addStyle(
                            RichInlineMark.Code.spanStyle,
                            range,
                            ExpandPolicy.AtEnd,
                        )
                        if (mark?.subscript == true) addStyle(
                            RichInlineMark.Subscript.spanStyle,
                            range,
                            ExpandPolicy.AtEnd,
                        )
                        if (mark?.superscript == true) addStyle(
                            RichInlineMark.Superscript.spanStyle,
                            range,
                            ExpandPolicy.AtEnd,
                        )
                        // Colors that parseColor cannot read are dropped instead of failing the
                        // whole import.
                        mark?.color?.let(::parseColor)?.let {
                            addStyle(SpanStyle(color = it), range, ExpandPolicy.AtEnd)
                        }
                        mark?.bgColor?.let(::parseColor)?.let {
                            addStyle(SpanStyle(background = it), range, ExpandPolicy.AtEnd)
                        }
                        // The stored number is taken as sp.
                        mark?.fontSize?.let {
                            addStyle(
                                SpanStyle(fontSize = it.toFloat().sp),
                                range,
                                ExpandPolicy.AtEnd,
                            )
                        }
                        // Only the names accepted by fontFamily are applied; anything else leaves
                        // the run in the default font.
                        mark?.fontFamily?.let(::fontFamily)?.let {
                            addStyle(SpanStyle(fontFamily = it), range, ExpandPolicy.AtEnd)
                        }
                    }
                    offset = end
                }
                // Counts the newline between lines; the last line has none.
                if (lineIndex < content.lines.lastIndex) offset += 1
            }
        }
    }

    /**
     * Rebuilds the document from the field's text and span styles, with line metadata taken from
     * editor.lines by index; a line with no metadata gets a default RichLineMeta. It also
     * overwrites editor.previousRuns for every exported line id.
     */
    fun export(editor: RichTextEditorState): BlockContent {
        val text = editor.field.text.toString()
        val styles = editor.field.textStyles.getSpanStyles(TextRange(0, text.length))
        val previous = editor.previousRuns
        val lines = ArrayList<BlockLine>()
        var lineStart = 0
        // lineStart tracks where each line begins in the full text and advances by the line's
        // length plus one for the newline removed by split.
        text.split('\n').forEachIndexed { lineIndex, lineText ->
            val meta = editor.lines.getOrElse(lineIndex) { RichLineMeta() }
            val lineEnd = lineStart + lineText.length
            // Boundaries are the line's edges plus every style edge clipped to the line. For
            // example, on "hello world" starting at 0 with bold on 6..11, the set is {0, 6, 11},
            // giving the runs "hello " and "world".
            val boundaries = sortedSetOf(lineStart, lineEnd)
            styles.forEach { style ->
                val start = maxOf(lineStart, style.start)
                val end = minOf(lineEnd, style.end)
                if (start < end) {
                    boundaries += start
                    boundaries += end
                }
            }
            val runs = ArrayList<BlockRun>()
            val sorted = boundaries.toList()
            for (index in 0 until sorted.lastIndex) {
                val start = sorted[index]
                val end = sorted[index + 1]
                if (start >= end) continue
                // A style covers a segment if it overlaps it at all; since segments never cross a
                // style edge, any overlapping style spans the whole segment.
                val covering = styles.filter { it.start < end && it.end > start }
                val mark = fromStyles(covering.map { it.item })
                val value = text.substring(start, end)
                val old = previous[meta.id].orEmpty()
                // The id is chosen in order: first the old run at the same position if its mark
                // matches and its id is not already used in this line, then the first old run with
                // the same text and mark not already used in this line, and otherwise a fresh UUID.
                val sameIndex = old.getOrNull(runs.size)
                val id = sameIndex
                    ?.takeIf { it.mark == mark && runs.none { existing -> existing.id == it.id } }
                    ?.id
                    ?: old.firstOrNull { it.text == value && it.mark == mark && runs.none { existing -> existing.id == it.id } }?.id
                    ?: UUID.randomUUID().toString()
                runs += BlockRun(id, value, mark)
            }
            // An empty line has no segments, so one empty run is added, keeping the id of the
            // line's first previous run when there was one.
            if (runs.isEmpty()) {
                runs += BlockRun(previous[meta.id].orEmpty().firstOrNull()?.id ?: UUID.randomUUID().toString(), "")
            }
            // Adjacent runs with equal marks are merged, keeping the first run's id; e.g. bold on
            // 0..5 and bold on 3..8 cut the text at 3 and 5 into three bold segments that end up
            // as one run.
            val compactRuns = runs.fold(ArrayList<BlockRun>()) { acc, run ->
                val last = acc.lastOrNull()
                if (last != null && last.mark == run.mark) {
                    acc[acc.lastIndex] = BlockRun(last.id, last.text + run.text, last.mark)
                } else {
                    acc += run
                }
                acc
            }
            // Stored so the next export can match ids against these merged runs.
            editor.previousRuns[meta.id] = compactRuns
            lines += BlockLine(
                id = meta.id,
                variant = meta.variant,
                list = meta.list,
                align = meta.align,
                lineHeight = meta.lineHeight,
                runs = compactRuns,
            )
            lineStart = lineEnd + 1
        }
        return BlockContent(v = 1, lines = lines)
    }

    /**
     * Folds all styles covering a segment into one BlockMark. A boolean flag is set if any style
     * has it, while color, background and size take the last specified value. Returns null when
     * nothing is set, so plain text carries no mark.
     */
    private fun fromStyles(styles: List<SpanStyle>): BlockMark? {
        var bold = false
        var italic = false
        var underline = false
        var strike = false
        var code = false
        var subscript = false
        var superscript = false
        var color: String? = null
        var bg: String? = null
        var fontSize: Double? = null
        var family: String? = null
        styles.forEach { style ->
            if (style.fontWeight == FontWeight.Bold) bold = true
            if (style.fontStyle == FontStyle.Italic) italic = true
            if (style.textDecoration?.contains(TextDecoration.Underline) == true) underline = true
            if (style.textDecoration?.contains(TextDecoration.LineThrough) == true) strike = true
            if (style.fontFamily == FontFamily.Monospace) code = true
            if (style.baselineShift == BaselineShift.Subscript) subscript = true
            if (style.baselineShift == BaselineShift.Superscript) superscript = true
            if (style.color != Color.Unspecified) color = style.color.toCssColor()
            if (style.background != Color.Unspecified) bg = style.background.toCssColor()
            if (style.fontSize != TextUnit.Unspecified) fontSize = style.fontSize.value.toDouble()
            // Each style reassigns family: a style with no family or with Monospace keeps the
            // current value, the three generic families set their name, and any other family
            // clears it. Monospace is read back as the code flag, never as a family name.
            family = when (style.fontFamily) {
                null, FontFamily.Monospace -> family
                FontFamily.SansSerif -> "sans-serif"
                FontFamily.Serif -> "serif"
                FontFamily.Cursive -> "cursive"
                else -> null
            }
        }
        if (!bold && !italic && !underline && !strike && !code && !subscript && !superscript &&
            color == null && bg == null && fontSize == null && family == null
        ) {
            return null
        }
        // Flags are stored as true or null, never false.
        return BlockMark(
            bold = bold.takeIf { it },
            italic = italic.takeIf { it },
            underline = underline.takeIf { it },
            strikethrough = strike.takeIf { it },
            code = code.takeIf { it },
            color = color,
            bgColor = bg,
            fontSize = fontSize,
            fontFamily = family,
            subscript = subscript.takeIf { it },
            superscript = superscript.takeIf { it },
        )
    }

    /**
     * Writes ARGB with alpha first, e.g. opaque red becomes "#FFFF0000".
     */
    private fun Color.toCssColor(): String = "#%08X".format(toArgb())

    /**
     * Strings that android.graphics.Color.parseColor rejects make it throw, and runCatching turns
     * that into null.
     */
    private fun parseColor(raw: String): Color? =
        runCatching { Color(android.graphics.Color.parseColor(raw)) }.getOrNull()

    /**
     * Matching ignores case, and "sans" and "mono" are accepted as aliases; unknown names give
     * null.
     */
    private fun fontFamily(raw: String): FontFamily? = when (raw.lowercase()) {
        "sans", "sans-serif" -> FontFamily.SansSerif
        "serif" -> FontFamily.Serif
        "mono", "monospace" -> FontFamily.Monospace
        "cursive" -> FontFamily.Cursive
        else -> null
    }
}
