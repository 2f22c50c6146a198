/*
 * Renders a table slide element as a rounded, bordered box whose cells are placed by a custom
 * measure policy. Column widths and row heights come from the element's lists when their sizes
 * match cols and rows. Otherwise they come from an even split of the rect. Either way they are
 * then scaled to sum to the rect's width and height. The sorted cell list drives both the emitted
 * cell composables and measurement, so the measurable at position i is paired with cellList[i]. At
 * measure time table units become pixels through the ratio of box size to rect size.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

import top.role.android.core.model.slide.MobileSlideElement
import top.role.android.core.model.slide.MobileSlideTableCell

/** 表格幻灯片元素：按 cells 的锚点与跨度布局单元格，并依 rowHeights / columnWidths 分配行列尺寸。 */
@Composable
fun SlideTableElement(
    element: MobileSlideElement,
    scale: Double,
    modifier: Modifier = Modifier,
) {
    // Missing or negative counts become 0, and a table with no rows or no columns renders nothing.
    val rows = max(0, element.rows?.toInt() ?: 0)
    val cols = max(0, element.cols?.toInt() ?: 0)
    if (rows <= 0 || cols <= 0) return

    val rawW = max(0.0, element.rect.w)
    val rawH = max(0.0, element.rect.h)
    // Filling in first guarantees cols entries; e.g. supplied widths [1, 3] in a 200-wide rect
    // normalize to [50, 150].
    val effectiveCellWidths = normalizeToTotal(ensureColumnWidths(element.columnWidths, cols, rawW), rawW)
    val effectiveRowHeights = normalizeToTotal(ensureRowHeights(element.rowHeights, rows, rawH), rawH)

    // Sorting by anchor row, anchor column, then id gives a stable order that the measure policy
    // relies on when it indexes cellList by measurable position.
    val cellList = (element.cells ?: emptyMap()).values.sortedWith(
        compareBy<MobileSlideTableCell> { it.anchorRow }
            .thenBy { it.anchorCol }
            .thenBy { it.id },
    )

    val density = LocalDensity.current
    // The border is scale pixels wide, converted to dp, and never thinner than 0.5 px.
    val strokePx = with(density) { max(0.5f, scale.toFloat()).toDp() }
    val tableShape = RoundedCornerShape(6.dp)

    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(tableShape)
            .background(MaterialTheme.colorScheme.background.copy(alpha = 0.96f))
            .border(strokePx, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f), tableShape),
        contentAlignment = Alignment.TopStart,
    ) {
        val layoutPolicy =
            remember(rawW, scale, rawH, cellList, effectiveCellWidths, effectiveRowHeights) {
                object : MeasurePolicy {
                    override fun MeasureScope.measure(
                        measurables: List<Measurable>,
                        constraints: Constraints,
                    ): MeasureResult {
                        val boxW = constraints.maxWidth
                        val boxH = constraints.maxHeight
                        // sx maps table units to pixels; e.g. a 400-unit rect in an 800 px box
                        // gives 2.0. A zero-sized rect falls back to the plain scale.
                        val sx = if (rawW > 0) boxW / rawW else scale
                        val sy = if (rawH > 0) boxH / rawH else scale

                        val placements =
                            measurables.mapIndexed { i, measurable ->
                                val cell = cellList[i]
                                // Negative anchors clamp to 0 and missing spans to 1. An anchor
                                // past the grid lands at the full total with a span sum of 0,
                                // which is clamped to 1 px.
                                val anchorRow = cell.anchorRow.toInt().coerceAtLeast(0)
                                val anchorCol = cell.anchorCol.toInt().coerceAtLeast(0)
                                val rowSpan = (cell.rowSpan ?: 1.0).toInt().coerceAtLeast(1)
                                val colSpan = (cell.colSpan ?: 1.0).toInt().coerceAtLeast(1)
                                val x = (sumBefore(effectiveCellWidths, anchorCol) * sx).roundToInt()
                                val y = (sumBefore(effectiveRowHeights, anchorRow) * sy).roundToInt()
                                val w =
                                    (sumRange(effectiveCellWidths, anchorCol, colSpan) * sx).roundToInt().coerceAtLeast(1)
                                val h =
                                    (sumRange(effectiveRowHeights, anchorRow, rowSpan) * sy).roundToInt().coerceAtLeast(1)
                                // Fixed constraints force each cell to exactly its span's pixel
                                // size, whatever its content.
                                val placeable = measurable.measure(Constraints.fixed(w, h))
                                PositionedCell(placeable, x, y)
                            }

                        // The layout always takes the full incoming max size.
                        return layout(boxW, boxH) {
                            placements.forEach { p ->
                                p.placeable.place(p.x, p.y)
                            }
                        }
                    }
                }
            }

        Layout(
            content = {
                cellList.forEach { cell ->
                    SlideTableCell(
                        cell,
                        element.header,
                        scale,
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
            measurePolicy = layoutPolicy,
        )
    }
}

/**
 * Supplied weights are used only with exactly one per column, and negatives are raised to 0.
 * Otherwise the width is split into whole units, with leftover units going to the first columns:
 * 10 over 3 gives base 3, remainder 1, so [4, 3, 3]. A zero width gives 120 per column.
 */
private fun ensureColumnWidths(colWeights: List<Double>?, cols: Int, tableW: Double): List<Double> {
    if (colWeights != null && colWeights.size == cols) {
        return colWeights.map { max(0.0, it) }
    }
    if (cols <= 0) return emptyList()
    if (tableW <= 0) return List(cols) { 120.0 }
    val base = floor(tableW / cols.toDouble())
    val remainder = (tableW - base * cols).toInt()
    return List(cols) { base + if (it < remainder) 1.0 else 0.0 }
}

private fun ensureRowHeights(rowHeights: List<Double>?, rows: Int, tableH: Double): List<Double> {
    if (rowHeights != null && rowHeights.size == rows) {
        return rowHeights.map { max(0.0, it) }
    }
    if (rows <= 0) return emptyList()
    // Zero or negative height falls back to 32 per row; otherwise rows split exactly like columns.
    if (tableH <= 0) return List(rows) { 32.0 }
    val base = floor(tableH / rows.toDouble())
    val remainder = (tableH - base * rows).toInt()
    return List(rows) { base + if (it < remainder) 1.0 else 0.0 }
}

/**
 * Rescales proportionally so the values sum to total, and returns them unchanged when total or
 * their sum is not positive.
 */
private fun normalizeToTotal(values: List<Double>, total: Double): List<Double> {
    if (values.isEmpty()) return emptyList()
    if (total <= 0) return values
    val sum = values.sum()
    if (sum <= 0) return values
    val factor = total / sum
    return values.map { it * factor }
}

/**
 * Offset where index end begins; an end past the list sums everything.
 */
internal fun sumBefore(values: List<Double>, end: Int): Double {
    if (end <= 0) return 0.0
    return values.subList(0, minOf(end, values.size)).sum()
}

/**
 * Sums up to span entries from start, cut at the list end; an out-of-range start or non-positive
 * span gives 0.
 */
internal fun sumRange(values: List<Double>, start: Int, span: Int): Double {
    if (start < 0 || start >= values.size || span <= 0) return 0.0
    return values.subList(start, minOf(values.size, start + span)).sum()
}
