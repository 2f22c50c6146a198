/*
 * Maps data values to pixel positions inside a plot rectangle: x grows rightwards from the left
 * edge, while y is measured upward from the bottom edge.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.geometry.Rect
import top.role.android.ui.chart.runtime.ChartNumericRange

data class ScatterGeometry(
    val plot: Rect,
    val xRange: ChartNumericRange,
    val yRange: ChartNumericRange
) {
    fun valueX(value: Double): Float = plot.left + (plot.right - plot.left) * progress(value, xRange)
    fun valueY(value: Double): Float = plot.bottom - (plot.bottom - plot.top) * progress(value, yRange)

    // Centres the value when it or the range span is unusable.
    private fun progress(value: Double, range: ChartNumericRange): Float {
        val span = range.span
        if (!value.isFinite() || !span.isFinite() || span <= 0.0) return 0.5f
        // Values outside the range clamp to an edge; e.g. minimum 10, span 20, value 15 gives
        // 0.25.
        return ((value - range.minimum) / span).coerceIn(0.0, 1.0).toFloat()
    }
}
