/*
 * Holds the built chart data and resolves which y range each axis uses.
 */
package top.role.android.ui.chart.runtime

data class CartesianModel(
    val points: List<ChartCategoricalPoint>,
    val series: List<CartesianSeries>,
    val xLabels: List<String>,
    val leftYRange: ChartNumericRange,
    val rightYRange: ChartNumericRange?
) {
    val hasRightAxis: Boolean get() = rightYRange != null
    val isEmpty: Boolean get() = points.isEmpty() || series.isEmpty()

    fun rangeFor(axis: CartesianAxisSide): ChartNumericRange =
        when (axis) {
            CartesianAxisSide.Left -> leftYRange
            // A right-axis request falls back to the left range when no series uses the right
            // axis.
            CartesianAxisSide.Right -> rightYRange ?: leftYRange
        }
}
