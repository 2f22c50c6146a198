/*
 * Holds one labelled numeric radial item with an optional field index and color.
 */
package top.role.android.ui.chart.runtime

data class ChartRadialItem(
    val id: String,
    val label: String,
    val value: Double,
    val fieldIndex: Int? = null,
    val fieldColor: String? = null,
)
