/*
 * Holds a table's placed cells together with its row and column counts.
 */
package top.role.android.feature.reading.components

internal data class TableGridInfo(
    val cells: List<TablePlacedCell>,
    val rowCount: Int,
    val columnCount: Int,
)
