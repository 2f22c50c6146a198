/*
 * Turns a MobileTableBlock into a sized grid and lays it out. buildTablePlacedCells gives each
 * cell a clamped span that doesn't overlap any other and fills the gaps with empty 1x1 cells. The
 * two resolve functions turn the block's hints into base column widths and row heights in dp.
 * MobileTableGridLayout pairs each child with the placed cell at the same index, so content must
 * emit exactly one child per placed cell, in that list's order. During measurement, rows grow to
 * fit content: single-row cells first, then cells spanning several rows.
 */
package top.role.android.feature.reading.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import top.role.android.core.model.content.MobileTableBlock
import top.role.android.core.model.content.MobileTableCell
import kotlin.math.max

internal fun buildTablePlacedCells(block: MobileTableBlock): List<TablePlacedCell> {
    val rows = block.rows.toInt()
    val cols = block.cols.toInt()
    if (rows <= 0 || cols <= 0) return emptyList()

    val occupied = Array(rows) { BooleanArray(cols) }
    val out = mutableListOf<TablePlacedCell>()

    // Because cells are taken in row-major order, the earlier cell wins any overlap, and a later
    // cell that touches an occupied slot is dropped whole rather than trimmed.
    block.cells
        .sortedWith(compareBy<MobileTableCell> { it.row }.thenBy { it.col })
        .forEach { cell ->
            val rowStart = cell.row.toInt()
            val colStart = cell.col.toInt()
            // Cells that start outside the grid are skipped.
            if (rowStart !in 0 until rows || colStart !in 0 until cols) return@forEach
            // A span of zero or less becomes 1, and a span past the edge is cut to fit: with rows
            // 4, rowStart 3 and rowSpan 5, the result is 1.
            val rowSpan = cell.rowSpan.toInt().coerceIn(1, rows - rowStart)
            val colSpan = cell.colSpan.toInt().coerceIn(1, cols - colStart)

            var overlaps = false
            for (r in rowStart until rowStart + rowSpan) {
                for (c in colStart until colStart + colSpan) {
                    if (occupied[r][c]) {
                        overlaps = true
                        break
                    }
                }
                if (overlaps) break
            }
            if (overlaps) return@forEach

            out.add(
                TablePlacedCell(
                    cell = cell,
                    row = rowStart,
                    col = colStart,
                    rowSpan = rowSpan,
                    colSpan = colSpan,
                ),
            )
            for (r in rowStart until rowStart + rowSpan) {
                for (c in colStart until colStart + colSpan) {
                    occupied[r][c] = true
                }
            }
        }

    // Fill every unoccupied slot with an empty 1x1 cell.
    for (r in 0 until rows) {
        for (c in 0 until cols) {
            if (!occupied[r][c]) {
                out.add(TablePlacedCell(cell = null, row = r, col = c, rowSpan = 1, colSpan = 1))
            }
        }
    }

    // Sorting again mixes the filler cells in with the real cells in row-major order, which is the
    // child order MobileTableGridLayout expects.
    return out.sortedWith(compareBy<TablePlacedCell> { it.row }.thenBy { it.col })
}

internal fun resolveTableColumnWidths(
    block: MobileTableBlock,
    viewportWidth: Dp,
): List<Dp> {
    val cols = block.cols.toInt()
    if (cols <= 0) return emptyList()

    // A missing, non-finite or non-positive percentage falls back to 100, and larger values are
    // capped at 100.
    val pct = block.tableWidthPct
        ?.takeIf { it.isFinite() && it > 0.0 }
        ?.coerceAtMost(100.0) ?: 100.0
    val preferredTableWidth = viewportWidth.value * pct / 100.0
    val minTableWidth = block.minTableWidth
        ?.takeIf { it.isFinite() && it > 0.0 }
        ?: 0.0
    // The table is never narrower than 110 dp per column: with viewport 360, 100 percent and 4
    // columns, the result is max(360, 440) = 440.
    val totalWidth = max(
        preferredTableWidth,
        max(
            minTableWidth,
            (cols * 110.0),
        ),
    )

    // Explicit widths are used only when there are at least cols of them. Otherwise every column
    // gets an equal weight, and bad entries become a weight of 110.
    val raw = block.columnWidths
        ?.takeIf { it.size >= cols }
        ?.take(cols)
        ?.map { width -> if (width.isFinite() && width > 0.0) width else 110.0 }
        ?: List(cols) { 1.0 }
    val total = raw.sum()
    // Each column takes its proportional share of totalWidth: weights 1 and 3 over 400 give 100
    // and 300. The 96 floor can push the sum past totalWidth.
    return raw.map { width ->
        val px = width * totalWidth / total
        max(96.0, px).dp
    }
}

internal fun resolveTableRowHeights(block: MobileTableBlock): List<Dp> {
    val rows = block.rows.toInt()
    if (rows <= 0) return emptyList()

    val globalMinRowHeight = block.minRowHeight
        ?.takeIf { it.isFinite() && it > 0.0 }
        ?: 36.0
    // Each row is max(36, the global minimum, its own entry). A missing or invalid entry counts as
    // 0.
    return List(rows) { index ->
        val raw = block.rowHeights
            ?.getOrNull(index)
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?: 0.0
        max(36.0, max(globalMinRowHeight, raw)).dp
    }
}

@Composable
internal fun MobileTableGridLayout(
    cells: List<TablePlacedCell>,
    columnWidths: List<Dp>,
    rowHeights: List<Dp>,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The policy is rebuilt only when the cells or the track sizes change.
    val measurePolicy = remember(columnWidths, rowHeights, cells) {
        MeasurePolicy { measurables, constraints ->
            val colPx = columnWidths.map { it.roundToPx().coerceAtLeast(1) }
            val rowPx = rowHeights.map { it.roundToPx().coerceAtLeast(1) }.toMutableList()

            fun cellWidth(cell: TablePlacedCell): Int = colPx.subList(cell.col, cell.col + cell.colSpan).sum()
            fun cellHeight(cell: TablePlacedCell): Int = rowPx.subList(cell.row, cell.row + cell.rowSpan).sum()

            // First pass: a single-row cell raises its row to the cell's intrinsic height at the
            // cell's full spanned width.
            cells.forEachIndexed { index, cell ->
                if (cell.rowSpan == 1) {
                    val intrinsic = measurables[index].minIntrinsicHeight(cellWidth(cell))
                    rowPx[cell.row] = max(rowPx[cell.row], intrinsic)
                }
            }
            // Second pass: a spanning cell that still doesn't fit splits the shortfall across its
            // rows, giving the remainder to the first ones. An extra 7 px over 3 rows adds 3, 2
            // and 2.
            cells.forEachIndexed { index, cell ->
                if (cell.rowSpan > 1) {
                    val need = measurables[index].minIntrinsicHeight(cellWidth(cell))
                    val extra = (need - cellHeight(cell)).coerceAtLeast(0)
                    if (extra > 0) {
                        val each = extra / cell.rowSpan
                        val remain = extra % cell.rowSpan
                        for (offset in 0 until cell.rowSpan) {
                            rowPx[cell.row + offset] += each + if (offset < remain) 1 else 0
                        }
                    }
                }
            }

            // Fixed constraints make every child exactly fill its spanned slot.
            val placeables = measurables.mapIndexed { index, measurable ->
                val cell = cells[index]
                measurable.measure(
                    Constraints.fixed(
                        width = cellWidth(cell),
                        height = cellHeight(cell),
                    ),
                )
            }

            // These are prefix sums, so xOffsets[i] is the left edge of column i and the last
            // entry is the grid width.
            val xOffsets = IntArray(colPx.size + 1)
            colPx.forEachIndexed { index, width -> xOffsets[index + 1] = xOffsets[index] + width }
            val yOffsets = IntArray(rowPx.size + 1)
            rowPx.forEachIndexed { index, height -> yOffsets[index + 1] = yOffsets[index] + height }

            val measuredWidth = xOffsets.last()
            val measuredHeight = yOffsets.last()

            // The reported size is clamped to the incoming constraints, but children are still
            // placed at the full grid offsets.
            layout(constraints.constrainWidth(measuredWidth), constraints.constrainHeight(measuredHeight)) {
                placeables.forEachIndexed { index, placeable ->
                    val cell = cells[index]
                    placeable.place(xOffsets[cell.col], yOffsets[cell.row])
                }
            }
        }
    }

    Layout(content = content, modifier = modifier, measurePolicy = measurePolicy)
}
