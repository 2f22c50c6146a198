/*
 * Holds the axis bounds, step and tick positions; span is the width between the bounds.
 */
package top.role.android.ui.chart.runtime

data class ChartNumericRange(
    val minimum: Double,
    val maximum: Double,
    val step: Double,
    val ticks: List<Double>,
) {
    val span: Double
        get() = maximum - minimum
}
