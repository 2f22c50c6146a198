/*
 * One radial chart entry: identifiers, display label and numeric value.
 */
package top.role.android.ui.chart

internal data class ChartRadialItem(
    val id: String,
    val key: String,
    val label: String,
    val value: Double,
)
