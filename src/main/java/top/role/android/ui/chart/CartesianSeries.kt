package top.role.android.ui.chart

/** 直角坐标系中的一个数据序列。 */
internal data class CartesianSeries(
    val key: String,
    val label: String,
    val points: List<ChartCategoricalPoint>,
    val fieldIndex: Int,
    val seriesType: ChartSeriesType,
)
