/*
 * Pairs a series key and label with values keyed by axis.
 */
package top.role.android.ui.chart

private data class RadarSeries(
    val key: String,
    val label: String,
    val values: Map<String, Double>,
)
