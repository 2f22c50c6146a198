/*
 * Maps chart categories and numeric values to pixel positions inside a plot rectangle. Categories
 * become evenly spaced column centres along x, and values become heights along y on the left or
 * right range. seriesOffsets combines the two for each point of a series.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import top.role.android.ui.chart.runtime.CartesianAxisSide
import top.role.android.ui.chart.runtime.CartesianSeries
import top.role.android.ui.chart.runtime.ChartNumericRange

data class CartesianGeometry(
    val plot: Rect,
    val xLabels: List<String>,
    val leftYRange: ChartNumericRange,
    val rightYRange: ChartNumericRange?,
) {
    /**
     * This is a label-to-index lookup. If a label appears twice, associate keeps the later entry,
     * so the last index wins.
     */
    private val categoryIndices: Map<String, Int> = xLabels
        .withIndex()
        .associate { entry -> entry.value to entry.index }

    val hasRightAxis: Boolean
        get() = rightYRange != null

    val categoryCount: Int
        get() = xLabels.size

    val categoryWidth: Float
        get() = if (categoryCount > 0) {
            (plot.right - plot.left) / categoryCount
        } else {
            0f
        }

    fun rangeFor(axis: CartesianAxisSide): ChartNumericRange {
        return when (axis) {
            CartesianAxisSide.Left -> leftYRange
            // Without a right range, right-axis series fall back to the left range and still draw.
            CartesianAxisSide.Right -> rightYRange ?: leftYRange
        }
    }

    fun categoryX(index: Int): Float {
        // With zero or one category, the point sits at the plot's horizontal centre.
        if (categoryCount <= 1) {
            return plot.center.x
        }
        // Each label gets the middle of its band; for example, left 0, width 300 and 3 categories
        // give a band width of 100, so index 1 lands at 150.
        return plot.left + categoryWidth * (index + 0.5f)
    }

    fun categoryX(label: String): Float? = categoryIndices[label]?.let { index -> categoryX(index) }

    fun valueY(
        value: Double,
        axis: CartesianAxisSide = CartesianAxisSide.Left,
    ): Float {
        val range = rangeFor(axis)
        val span = range.span
        // Non-finite values, or a zero, negative or non-finite span, place the point at the
        // vertical centre instead of dividing by the span.
        if (!value.isFinite() || !span.isFinite() || span <= 0.0) {
            return plot.center.y
        }

        // Values outside the range are clamped to the plot edge. For example, minimum 0, span 100
        // and value 25 give fraction 0.25, which sits a quarter of the height above the bottom.
        val fraction = ((value - range.minimum) / span).coerceIn(0.0, 1.0).toFloat()
        return plot.bottom - (plot.bottom - plot.top) * fraction
    }

    fun zeroY(axis: CartesianAxisSide = CartesianAxisSide.Left): Float {
        val range = rangeFor(axis)
        // Zero is clamped into the range, so an all-positive range puts the baseline at its
        // minimum, the plot bottom.
        return valueY(0.0.coerceIn(range.minimum, range.maximum), axis)
    }

    fun seriesOffsets(series: CartesianSeries): List<Offset> {
        // Points whose label is not in xLabels are dropped, and the result follows xLabels order.
        // If a series repeats a label, only its last point is kept.
        val pointsByLabel = series.points.associateBy { point -> point.xLabel }
        return xLabels.mapIndexedNotNull { index, label ->
            val point = pointsByLabel[label] ?: return@mapIndexedNotNull null
            Offset(categoryX(index), valueY(point.yValue, series.axis))
        }
    }
}
