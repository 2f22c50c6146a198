/*
 * Holds one pie slice's identifier, name and numeric value.
 */
package top.role.android.ui.chart

internal data class ChartPieSlice(
    val id: String,
    val name: String,
    val value: Double,
)
