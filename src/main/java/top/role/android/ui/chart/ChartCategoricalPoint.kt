package top.role.android.ui.chart

/**
 * 直角坐标系的数据点。
 *
 * @property id        唯一标识
 * @property xLabel    X 轴标签（如 "周一" "12月" "Q1"）
 * @property seriesKey 序列 key（如 "revenue" / "profit"）
 * @property seriesLabel 序列显示名
 * @property yValue    Y 轴数值
 */
data class ChartCategoricalPoint(
    val id: String,
    val xLabel: String,
    val seriesKey: String,
    val seriesLabel: String,
    val yValue: Double,
)
