/*
 * Holds a prepared radar chart: categories, series, value maximum and numeric range.
 */
package top.role.android.ui.chart.runtime

internal data class RadarModel(
    val mode: RadarDataMode,
    val categories: List<String>,
    val series: List<RadarSeries>,
    val maxValue: Double,
    val range: ChartNumericRange,
) {
    val isEmpty: Boolean
        get() = categories.isEmpty() || series.isEmpty()

    /**
     * Needs at least three categories and one series.
     */
    val isValid: Boolean
        get() = categories.size >= 3 && series.isNotEmpty()
}
