/*
 * Names which vertical axis a series is scaled against.
 */
package top.role.android.ui.chart.runtime

enum class CartesianAxisSide {
    Left,
    Right
}
