/*
 * Radial chart items, their mode, and their positive maximum value.
 */
package top.role.android.ui.chart.runtime

internal data class RadialModel(
    val mode: ChartRadialMode,
    val items: List<ChartRadialItem>,
    val maximumValue: Double,
) {
    val isEmpty: Boolean
        get() = items.isEmpty()
}
