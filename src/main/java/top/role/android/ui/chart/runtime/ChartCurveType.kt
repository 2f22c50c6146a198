/*
 * Lists the curve shapes a chart series can be drawn with.
 */
package top.role.android.ui.chart.runtime

enum class ChartCurveType {
    Linear,
    Step,
    StepBefore,
    StepAfter,
    Smooth,
}
