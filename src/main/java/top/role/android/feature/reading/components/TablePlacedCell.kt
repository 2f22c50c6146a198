package top.role.android.feature.reading.components

import top.role.android.core.model.content.MobileTableCell

/** 表格布局单元格放置信息 */
internal data class TablePlacedCell(
    val cell: MobileTableCell?,
    val row: Int,
    val col: Int,
    val rowSpan: Int,
    val colSpan: Int,
)
