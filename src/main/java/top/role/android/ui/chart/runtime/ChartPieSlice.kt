/*
 * Holds one named numeric pie slice with an optional field index and color.
 */
package top.role.android.ui.chart.runtime

data class ChartPieSlice(
    val id: String,
    val name: String,
    val value: Double,
    val fieldIndex: Int? = null,
    val fieldColor: String? = null,
)
