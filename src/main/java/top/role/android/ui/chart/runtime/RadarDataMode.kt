/*
 * Names the two ways radar data is read: pivoted table rows or one row's fields.
 */
package top.role.android.ui.chart.runtime

internal enum class RadarDataMode {
    TableRows,
    RowFields,
}
