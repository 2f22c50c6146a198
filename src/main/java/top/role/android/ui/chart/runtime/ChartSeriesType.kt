/*
 * Lists the series kinds; resolvedSeriesType maps unknown strings to Line.
 */
package top.role.android.ui.chart.runtime

enum class ChartSeriesType {
    Bar,
    Line,
    Area,
    Scatter,
}
