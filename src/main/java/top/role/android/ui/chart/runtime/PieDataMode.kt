/*
 * Chooses whether pie slices come from rows or one row's fields.
 */
package top.role.android.ui.chart.runtime

internal enum class PieDataMode {
    CategoryValue,
    RowFields,
}
