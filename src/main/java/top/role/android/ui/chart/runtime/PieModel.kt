/*
 * Holds the slices and their total; isEmpty also rejects zero or non-finite totals.
 */
package top.role.android.ui.chart.runtime

internal data class PieModel(
    val mode: PieDataMode,
    val slices: List<ChartPieSlice>,
    val total: Double,
) {
    val isEmpty: Boolean
        get() = slices.isEmpty() || total <= 0.0 || !total.isFinite()
}
