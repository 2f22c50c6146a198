/*
 * Chooses how calculate bounds an axis: adaptive, anchored at zero, or padded.
 */
package top.role.android.ui.chart.runtime

enum class ChartAxisPolicy {
    Adaptive,
    ZeroBaseline,
    Padded,
}
