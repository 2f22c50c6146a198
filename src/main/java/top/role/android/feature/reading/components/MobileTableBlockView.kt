/*
 * Renders a table block as a horizontally scrollable grid and draws its outer top and left
 * borders. Cell placements and row heights are computed once per block. Column widths are
 * recomputed when the block or the available width changes. All three are passed to
 * MobileTableGridLayout, which gets one keyed cell view per placed cell.
 */
package top.role.android.feature.reading.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset

import top.role.android.core.model.content.MobileTableBlock
import top.role.android.ui.typography.DocReaderStyle

@Composable
internal fun MobileTableBlockView(
    block: MobileTableBlock,
    modifier: Modifier = Modifier,
) {
    val colorScheme = MaterialTheme.colorScheme
    val mobileTableBorder = colorScheme.outlineVariant.copy(alpha = 0.8f)

    // A table with no rows or no columns renders nothing.
    if (block.rows <= 0.0 || block.cols <= 0.0) return

    val cells = remember(block) { buildTablePlacedCells(block) }
    val rowHeights = remember(block) { resolveTableRowHeights(block) }

    BoxWithConstraints(modifier.fillMaxWidth()) {
        // When the available width is unbounded, such as inside another horizontal scroll,
        // maxWidth is infinite, so a fixed fallback width is used to size the columns.
        val viewportWidth =
            if (maxWidth.value.isFinite()) maxWidth else DocReaderStyle.tableFallbackViewportWidth
        val columnWidths = remember(block, viewportWidth) {
            resolveTableColumnWidths(block, viewportWidth)
        }

        // Horizontal scrolling lets the grid grow wider than the viewport when the columns add up
        // to more than the available width.
        Box(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
        ) {
            MobileTableGridLayout(
                cells = cells,
                columnWidths = columnWidths,
                rowHeights = rowHeights,
                modifier = Modifier.drawWithContent {
                    drawContent()
                    val lineWidth = DocReaderStyle.tableBorderWidth.toPx()
                    // Offsetting each line by half its stroke keeps the whole line inside the
                    // bounds, so it is not half clipped at zero.
                    val halfStroke = lineWidth / 2f
                    drawLine(
                        color = mobileTableBorder,
                        start = Offset(0f, halfStroke),
                        end = Offset(size.width, halfStroke),
                        strokeWidth = lineWidth,
                    )
                    drawLine(
                        color = mobileTableBorder,
                        start = Offset(halfStroke, 0f),
                        end = Offset(halfStroke, size.height),
                        strokeWidth = lineWidth,
                    )
                },
            ) {
                // Cells that have an id are keyed by it, and empty slots are keyed by their
                // position. This keeps each cell view's state tied to the same cell across
                // recompositions.
                cells.forEach { placed ->
                    val cellInstanceKey = placed.cell?.id
                        ?: "empty:${placed.row}:${placed.col}"
                    key(cellInstanceKey) {
                        // With header.top true and header.left null, cell (0,3) gets header style
                        // but cell (2,0) does not. Without a header, no cell does.
                        MobileTableCellView(
                            cell = placed.cell,
                            isHeader = block.header?.let { hdr ->
                                (hdr.top == true && placed.row == 0) || (hdr.left == true && placed.col == 0)
                            } ?: false,
                        )
                    }
                }
            }
        }
    }
}
