package top.role.android.ui.chart

import androidx.compose.ui.geometry.Rect

/**
 * 直角坐标系的布局几何信息。
 *
 *  * [plot] —— 绘图区域
 *  * [yMin] / [yMax] —— Y 轴总范围
 *  * [xLabels] —— 各 X 类别的标签
 *  * [gridCount] —— 网格线数量
 */
internal data class CartesianGeometry(
    val plot: Rect,
    val yMin: Double,
    val yMax: Double,
    val xLabels: List<String>,
    val gridCount: Int,
)
