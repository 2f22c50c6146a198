package top.role.android.ui.chart

import androidx.compose.ui.graphics.Color

/** 图例项。 */
data class ChartLegendItem(
    /** 序列 key。 */
    val key: String,
    /** 显示文字。 */
    val label: String,
    /** 序列颜色。 */
    val color: Color,
)
