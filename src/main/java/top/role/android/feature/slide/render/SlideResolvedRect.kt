package top.role.android.feature.slide.render

/** 元素矩形 rect（幻灯片坐标）。 */
internal data class SlideResolvedRect(
  val left: Double,
  val top: Double,
  val width: Double,
  val height: Double,
)
