/*
 * Renders a note's BlockContent as read-only Compose UI, with one composable per line in document
 * order. RichTextReadingView picks a line-level TextStyle with readingLineStyle and builds the
 * styled text with readingAnnotatedText. readingAnnotatedText maps each run's mark through
 * readingSpanStyle, which uses readingFontFamily and readingColor. List numbering is a running
 * counter carried from line to line, so lines must be walked in order. Checkbox toggles are not
 * applied here: they are reported through the optional callback with the line's id.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.role.android.core.model.note.content.BlockContent
import top.role.android.core.model.note.content.BlockLine
import top.role.android.core.model.note.content.BlockMark
import top.role.android.core.model.note.content.BlockRun

/**
 * Each line becomes either a list row (gutter plus text), a 12dp spacer when it has no text and no
 * list info, or a full-width paragraph. Passing null for onChecklistChange leaves checkboxes
 * display-only.
 */
@Composable
fun RichTextReadingView(
    content: BlockContent,
    modifier: Modifier = Modifier,
    onChecklistChange: ((lineId: String, checked: Boolean) -> Unit)? = null
) {
    val colors = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // These locals are recreated on every composition and act as a running state across the
        // forEach, so one line's numbering depends on the line before it.
        var numberedIndex = 0
        var lastListType: String? = null
        content.lines.forEach { line ->
            val baseStyle = readingLineStyle(line, typography.bodyLarge)
            val annotated = readingAnnotatedText(line)
            val listInfo = line.list
            // Reset numbered counter when leaving a numbered run.
            if (listInfo?.type != "numbered") numberedIndex = 0
            // A fractional indent is truncated and the result is clamped to 0..8, so the start
            // padding is at most 8 × 16 = 128dp.
            val indentUnits = (listInfo?.indent?.toInt() ?: 0).coerceIn(0, 8)
            val prefix: String? = when (listInfo?.type) {
                "bullet" -> "•"
                "numbered" -> {
                    // The start value is read only on the first line of a numbered run. For
                    // example, with start 3 on three consecutive numbered lines, they show "3.",
                    // "4." and "5.". A bullet or plain line in between resets the counter, and the
                    // next numbered line begins from its own start again (default 1).
                    numberedIndex = if (lastListType == "numbered") {
                        numberedIndex + 1
                    } else {
                        (listInfo?.start ?: 1.0).toInt()
                    }
                    "$numberedIndex."
                }
                else -> null   // checkbox：由渲染时的 Checkbox 占位
            }
            lastListType = listInfo?.type
            // Only bullet, numbered and checkbox lines get a gutter. A missing list or an unknown
            // type falls through to the paragraph branches.
            val isList = prefix != null || listInfo?.type == "checkbox"

            val textAlign = when (line.align) {
                "center" -> TextAlign.Center
                "right" -> TextAlign.Right
                "justify" -> TextAlign.Justify
                else -> TextAlign.Start
            }

            if (isList) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = (indentUnits * 16).dp),
                    verticalAlignment = Alignment.Top
                ) {
                    if (listInfo?.type == "checkbox") {
                        val checked = listInfo?.checked == true
                        // A null onCheckedChange makes the Checkbox non-interactive.
                        val toggle = if (onChecklistChange == null) {
                            null
                        } else {
                            // The lambda is keyed on the callback and the line, so it stays the
                            // same object while both are equal. A new line instance creates a new
                            // lambda.
                            remember<(Boolean) -> Unit>(onChecklistChange, line) {
                                { onChecklistChange(line.id, it) }
                            }
                        }
                        // The box shows the stored checked value only. It changes on screen only
                        // once the caller updates the content and this view recomposes.
                        Checkbox(
                            checked = checked,
                            onCheckedChange = toggle,
                            modifier = Modifier.size(40.dp)
                        )
                    } else {
                        // The fixed 28dp width keeps bullet and number text in one column,
                        // whatever the prefix length.
                        Text(
                            text = prefix ?: "",
                            modifier = Modifier.width(28.dp),
                            color = colors.onSurfaceVariant,
                            style = baseStyle
                        )
                    }
                    // An empty list item is given a single space, so the row still takes one line
                    // of height beside its marker.
                    Text(
                        text = if (annotated.isEmpty()) AnnotatedString(" ") else annotated,
                        modifier = Modifier
                            .weight(1f)
                            .then(
                                if (listInfo?.type == "checkbox") {
                                    // The row aligns to the top, so checkbox item text is pushed
                                    // down 7dp to sit beside the 40dp checkbox rather than at its
                                    // top edge.
                                    Modifier.padding(top = 7.dp)
                                } else {
                                    Modifier
                                }
                            ),
                        color = colors.onSurface,
                        textAlign = textAlign,
                        style = baseStyle
                    )
                }
            } else if (annotated.isEmpty()) {
                // 空行保留行高占位
                Spacer(Modifier.height(12.dp))
            } else {
                Text(
                    text = annotated,
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.onSurface, // 基线色，某 run 显式 color 可覆盖
                    textAlign = textAlign,
                    style = baseStyle
                )
            }
        }
    }
}

/**
 * Starts from the theme's bodyLarge and overrides only weight, size and line height. A null or
 * unknown variant gets the 18sp/24sp body size.
 */
private fun readingLineStyle(line: BlockLine, base: TextStyle): TextStyle =
    when (line.variant) {
        "h1" -> base.copy(
            fontWeight = FontWeight.Bold,
            fontSize = 23.sp,
            lineHeight = 33.sp
        )
        "h2" -> base.copy(
            fontWeight = FontWeight.SemiBold,
            fontSize = 20.sp,
            lineHeight = 30.sp
        )
        "h3" -> base.copy(
            fontWeight = FontWeight.SemiBold,
            fontSize = 18.sp,
            lineHeight = 28.sp
        )
        "title" -> base.copy(
            fontWeight = FontWeight.Bold,
            fontSize = 25.sp,
            lineHeight = 36.sp
        )
        "small" -> base.copy(
            fontSize = 12.sp,
            lineHeight = 19.sp
        )
        "caption" -> base.copy(
            fontSize = 11.sp,
            lineHeight = 18.sp
        )
        else -> base.copy(
            fontSize = 18.sp,
            lineHeight = 24.sp
        )
    }

/**
 * Runs are appended in order, and only runs with a mark are wrapped in a span. No runs, or only
 * empty texts, give an empty string, which the caller treats as a blank line.
 */
private fun readingAnnotatedText(line: BlockLine): AnnotatedString {
    return buildAnnotatedString {
        line.runs.forEach { run ->
            val mark = run.mark
            if (mark == null) {
                append(run.text)
            } else {
                withStyle(readingSpanStyle(mark)) { append(run.text) }
            }
        }
    }
}

/**
 * Each unset attribute stays Unspecified or null, so the line's TextStyle and colour show through.
 * A fontSize of zero or less is ignored. The code flag wins over fontFamily, and subscript wins
 * over superscript. Underline and strikethrough combine when both are set.
 */
private fun readingSpanStyle(mark: BlockMark): SpanStyle =
    SpanStyle(
        color = readingColor(mark.color) ?: Color.Unspecified, // 显式 color 覆盖行基线色；无则 Unspecified=沿用
        fontSize = if ((mark.fontSize ?: 0.0) > 0) mark.fontSize!!.toFloat().sp else TextUnit.Unspecified,
        fontWeight = if (mark.bold == true) FontWeight.Bold else null,
        fontStyle = if (mark.italic == true) FontStyle.Italic else null,
        fontFamily = if (mark.code == true) FontFamily.Monospace else readingFontFamily(mark.fontFamily),
        textDecoration = listOfNotNull(
            if (mark.underline == true) TextDecoration.Underline else null,
            if (mark.strikethrough == true) TextDecoration.LineThrough else null
        ).takeIf { it.isNotEmpty() }?.let { TextDecoration.combine(it) },
        baselineShift = if (mark.subscript == true) BaselineShift.Subscript
        else if (mark.superscript == true) BaselineShift.Superscript else null,
        background = readingColor(mark.bgColor) ?: Color.Unspecified
    )

/**
 * Matching ignores case. An unknown name returns null, so the span inherits the line's font
 * family.
 */
private fun readingFontFamily(value: String?): FontFamily? =
    when (value?.lowercase()) {
        "sans" -> FontFamily.SansSerif
        "monospace" -> FontFamily.Monospace
        "mono" -> FontFamily.Monospace
        "serif" -> FontFamily.Serif
        "cursive" -> FontFamily.Cursive
        "sans-serif" -> FontFamily.SansSerif
        else -> null
    }

/**
 * Returns null for null, blank or unparseable values, so callers fall back to Unspecified.
 */
private fun readingColor(value: String?): Color? {
    if (value.isNullOrBlank()) return null
    // android.graphics.Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a few colour
    // names, and throws IllegalArgumentException otherwise. runCatching turns that failure into
    // null.
    return runCatching { Color(android.graphics.Color.parseColor(value)) }.getOrNull()
}
