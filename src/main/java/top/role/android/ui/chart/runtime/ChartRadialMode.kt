/*
 * Names two radial modes, TableRows and RowFields, with no data attached.
 */
package top.role.android.ui.chart.runtime

enum class ChartRadialMode {
    TableRows,
    RowFields,
}
