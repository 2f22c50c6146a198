/*
 * One named radar series of values, optionally linked to a y-field and its index.
 */
package top.role.android.ui.chart.runtime

import top.role.android.core.model.chart.MobileChartYField

internal data class RadarSeries(
    val key: String,
    val label: String,
    val values: List<Double>,
    val fieldIndex: Int? = null,
    val field: MobileChartYField? = null,
)
