/*
 * Renders one table cell for the document reader. The cell picks its background by header status,
 * draws its own right and bottom borders, and stacks its lines in a spaced column. Each line goes
 * to MobileTableLineView, which shows either plain inline text or a list row with a marker.
 * resolveTableLineStyle adjusts each line's size, line height and weight on top of the cell's base
 * style. A null or empty cell still renders one blank line, so the cell keeps a one-line height.
 */
package top.role.android.feature.reading.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import top.role.android.core.model.content.MobileTableCell
import top.role.android.core.model.content.MobileTableLine
import top.role.android.ui.typography.BlockTypography
import top.role.android.ui.typography.BlockTypographyProfile
import top.role.android.ui.typography.DocReaderStyle

@Composable
fun MobileTableCellView(
    cell: MobileTableCell?,
    isHeader: Boolean,
    modifier: Modifier = Modifier
) {
    val background = if (isHeader) {
        MaterialTheme.colorScheme.surfaceContainerLow
    } else {
        MaterialTheme.colorScheme.surfaceContainerLowest
    }
    // The base size and line height come from the DocTableCell profile as a paragraph.
    // resolveTableLineStyle later overrides both per line from the same profile.
    val cellTypography = BlockTypography.resolve(
        profile = BlockTypographyProfile.DocTableCell,
        variant = "paragraph"
    )
    val baseText = MaterialTheme.typography.bodySmall.copy(
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = cellTypography.fontSize.sp,
        fontWeight = if (isHeader) {
            FontWeight.SemiBold
        } else {
            FontWeight.Normal
        },
        lineHeight = cellTypography.lineHeight.sp
    )
    val borderColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.8f)
    // Only "middle" and "bottom" are recognised. Any other value, or a null cell, falls back to
    // top alignment. The horizontal position is always start, because text alignment is applied
    // per line instead.
    val alignment = when (cell?.verticalAlign) {
        "middle" -> Alignment.CenterStart
        "bottom" -> Alignment.BottomStart
        else -> Alignment.TopStart
    }

    Box(
        modifier = modifier
            .background(background)
            // Right and bottom borders of the cell
            .drawBehind {
                // Each stroke is shifted inward by half its width so that it lies fully inside the
                // cell. With a 2px border the inset is 1px, so the right line is centred at width
                // minus 1.
                val borderWidth = DocReaderStyle.tableBorderWidth.toPx()
                val inset = borderWidth / 2f
                drawLine(
                    color = borderColor,
                    start = Offset(size.width - inset, 0f),
                    end = Offset(size.width - inset, size.height),
                    strokeWidth = borderWidth
                )
                drawLine(
                    color = borderColor,
                    start = Offset(0f, size.height - inset),
                    end = Offset(size.width, size.height - inset),
                    strokeWidth = borderWidth
                )
            }
            .padding(
                horizontal = DocReaderStyle.tableCellHorizontalPadding,
                vertical = DocReaderStyle.tableCellVerticalPadding
            ),
        contentAlignment = alignment
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(DocReaderStyle.tableCellLineSpacing)
        ) {
            val lines = cell?.lines
            // Checking both nulls here lets lines be used without null handling in the else
            // branch. A single space sized by baseText stands in for missing content.
            if (cell == null || lines.isNullOrEmpty()) {
                Text(text = " ", style = baseText)
            } else {
                lines.forEachIndexed { index, line ->
                    key(line.id) {
                        MobileTableLineView(
                            line = line,
                            cellAlign = cell.align,
                            baseStyle = baseText,
                            lineIndex = index
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MobileTableLineView(
    line: MobileTableLine,
    cellAlign: String?,
    baseStyle: TextStyle,
    lineIndex: Int
) {
    val lineStyle = resolveTableLineStyle(line = line, baseStyle = baseStyle)
    // The line's own alignment wins, and the cell's alignment is used only when the line has none.
    val lineAlign = resolveMobileTextAlign(line.align ?: cellAlign)
    // all returns true for an empty inlines list, so a line with no inlines is treated as empty
    // and shown as a single space.
    val isEmpty = line.inlines.all { it.text.isEmpty() }
    val list = line.list

    if (list == null) {
        if (isEmpty) {
            Text(
                text = " ",
                style = lineStyle,
                textAlign = lineAlign,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            MobileInlineText(
                inlines = line.inlines,
                style = lineStyle,
                textAlign = lineAlign,
                modifier = Modifier.fillMaxWidth()
            )
        }
        return
    }

    // The indent is clamped to 0..3. An indent of 5 pads by three indent widths, and a negative
    // one gets no padding.
    val indentLevel = (list.indent?.toInt() ?: 0).coerceIn(0, 3)
    // A numbered line without a start uses its position among all of the cell's lines, so the
    // third line shows "3." even if earlier lines are not list items. A checkbox shows as checked
    // only when checked is true. Any unknown type gets a bullet.
    val markerText = when (list.type) {
        "numbered" -> "${list.start?.toInt() ?: (lineIndex + 1)}."
        "checkbox" -> if (list.checked == true) "☑" else "☐"
        else -> "•"
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = DocReaderStyle.tableListIndentWidth * indentLevel
            ),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The minimum marker width keeps the text column aligned when markers like "1." and "10."
        // differ in width.
        Text(
            text = markerText,
            style = lineStyle,
            modifier = Modifier
                .widthIn(min = DocReaderStyle.tableListMarkerMinWidth)
                .padding(end = DocReaderStyle.tableListMarkerSpacing)
        )
        if (isEmpty) {
            // weight(1f) hands the rest of the row's width to the text after the marker.
            Text(
                text = " ",
                style = lineStyle,
                modifier = Modifier.weight(1f)
            )
        } else {
            MobileInlineText(
                inlines = line.inlines,
                style = lineStyle,
                textAlign = lineAlign,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

private fun resolveTableLineStyle(
    line: MobileTableLine,
    baseStyle: TextStyle
): TextStyle {
    // Trimming and lowercasing lets " H1 " match "h1". A null variant is passed to resolve
    // unchanged.
    val normalizedVariant = line.variant
        ?.trim()
        ?.lowercase()
    val cellVariantTypography = BlockTypography.resolve(
        profile = BlockTypographyProfile.DocTableCell,
        variant = normalizedVariant
    )
    // Headings override the weight. Every other variant keeps the base weight, which is SemiBold
    // in header cells and Normal otherwise.
    val fontWeight = when (normalizedVariant) {
        "title", "h1" -> FontWeight.Bold
        "h2", "h3" -> FontWeight.SemiBold
        else -> baseStyle.fontWeight
    }
    return baseStyle.copy(
        fontSize = cellVariantTypography.fontSize.sp,
        lineHeight = cellVariantTypography.lineHeight.sp,
        fontWeight = fontWeight
    )
}
