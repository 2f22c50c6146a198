/*
 * Names the four chart series kinds; declaration order sets ordinals, Bar 0 through Scatter 3.
 */
package top.role.android.ui.chart

enum class ChartSeriesType {
    Bar,
    Line,
    Area,
    Scatter,
}
