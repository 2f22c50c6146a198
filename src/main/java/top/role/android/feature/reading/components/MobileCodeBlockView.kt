/*
 * Renders a code block as a rounded, tinted panel with an optional language label above its lines,
 * each shown beside an optional line-number gutter. The block's nullable settings are resolved to
 * defaults first. The gutter width is then measured once from the widest number, so every row's
 * number column lines up. Each line becomes a row of its number and its inline text, rendered
 * through MobileInlineText or as a blank. When wrapping is off, all rows share one horizontal
 * scroll, so the numbers and code move as a unit.
 */
package top.role.android.feature.reading.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.role.android.core.model.content.MobileCodeBlock
import top.role.android.ui.typography.DocReaderStyle
import top.role.android.ui.typography.LocalDocReadingTypography

@Composable
fun MobileCodeBlockView(
    block: MobileCodeBlock,
    modifier: Modifier = Modifier,
) {
    val typography = LocalDocReadingTypography.current
    // Wrapping is on only for an explicit true; a null wrap means the lines scroll horizontally
    // instead.
    val wrap = block.wrap == true
    val showLineNumbers = block.showLineNumbers ?: true
    // Numbering starts at 1 when no start line is given.
    val startLine = block.startLine?.toInt() ?: 1
    val horizontalScroll = rememberScrollState()
    val lineNumberStyle = typography.code.copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
    )
    // The last line's number, kept at the start line for an empty block, e.g. startLine 98 with 5
    // lines gives 102.
    val highestLineNumber = startLine + (block.lines.size - 1).coerceAtLeast(0)
    // Takes the longer digit count of the first and last numbers, so 98 to 102 yields 3 digits.
    val lineNumberDigitMax = startLine.toString().length.coerceAtLeast(
        highestLineNumber.toString().length,
    )

    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Width of the line-number gutter, sized to the widest number in the block
    val lineNumberWidth = if (!showLineNumbers) {
        DocReaderStyle.codeLineNumberMinWidth
    } else {
        // Zeros serve as the width sample for any number with that many digits.
        val sample = "0".repeat(lineNumberDigitMax)
        with(density) {
            val base = textMeasurer.measure(
                text = sample,
                style = lineNumberStyle,
                softWrap = false,
                maxLines = 1,
            ).size.width.toDp()
            // The measured text plus the extra spacing, floored at the minimum width, so a
            // one-digit gutter never gets narrower than the minimum.
            maxOf(
                base + DocReaderStyle.codeLineNumberExtraWidth,
                DocReaderStyle.codeLineNumberMinWidth,
            )
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceContainerLow,
                RoundedCornerShape(DocReaderStyle.codeCornerRadius),
            )
            .padding(vertical = DocReaderStyle.codeVerticalPadding),
        verticalArrangement = Arrangement.Top,
    ) {
        // A blank or missing language shows no label, rather than an empty row of spacing.
        val language = block.language?.takeIf { it.isNotBlank() }
        if (language != null) {
            Text(
                text = language,
                modifier = Modifier.padding(
                    start = DocReaderStyle.codeHorizontalPadding,
                    top = 0.dp,
                    end = DocReaderStyle.codeHorizontalPadding,
                    bottom = DocReaderStyle.codeLanguageSpacing,
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        val contentModifier = Modifier
            .fillMaxWidth()
            .then(
                if (wrap) {
                    Modifier
                } else {
                    // Wrapping the whole column in one scroll state keeps the gutter and the code
                    // aligned as they scroll sideways. It comes before padding, so the padding
                    // scrolls with the content.
                    Modifier.horizontalScroll(horizontalScroll)
                },
            )
            .padding(
                start = DocReaderStyle.codeContentStartPadding,
                top = 0.dp,
                end = DocReaderStyle.codeHorizontalPadding,
                bottom = 0.dp,
            )
        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.Top,
        ) {
            block.lines.forEachIndexed { index, line ->
                key(line.id) {
                    // Only in wrap mode does the row span the full width, so the weighted text
                    // below gets a bounded width to wrap in. Otherwise rows take their natural
                    // width and overflow into the scroll.
                    val rowModifier = if (wrap) Modifier.fillMaxWidth() else Modifier
                    Row(
                        modifier = rowModifier,
                        verticalAlignment = Alignment.Top,
                    ) {
                        if (showLineNumbers) {
                            // End alignment right-justifies numbers inside the fixed-width gutter,
                            // e.g. 9 sits under the last digit of 10.
                            Text(
                                text = (startLine + index).toString(),
                                modifier = Modifier.width(lineNumberWidth),
                                textAlign = TextAlign.End,
                                style = lineNumberStyle,
                            )
                        }
                        // The weight is applied only when wrapping, because it needs the
                        // full-width row to divide.
                        val lineModifier = Modifier
                            .then(if (wrap) Modifier.weight(1f) else Modifier)
                            .padding(
                                start = if (showLineNumbers) {
                                    DocReaderStyle.codeLineNumberSpacing
                                } else {
                                    DocReaderStyle.codeWithoutLineNumberSpacing
                                },
                            )
                        // Empty lines still render a blank so the row keeps its height
                        if (line.inlines.isEmpty() || line.inlines.all { it.text.isEmpty() }) {
                            // A single space gives the row the code style's line height; an empty
                            // string or empty inlines would otherwise collapse the row.
                            Text(
                                text = " ",
                                modifier = lineModifier,
                                softWrap = wrap,
                                style = typography.code,
                            )
                        } else {
                            // Text stays left-aligned, so the code is laid out as written.
                            MobileInlineText(
                                inlines = line.inlines,
                                modifier = lineModifier,
                                style = typography.code,
                                textAlign = TextAlign.Left,
                                softWrap = wrap,
                            )
                        }
                    }
                }
            }
        }
    }
}
