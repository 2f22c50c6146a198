/*
 * Holds the display options for one chart: whether to show title, description and legend, compact
 * mode, scale, background mode and scene. It also provides presets for documents and slides.
 */
package top.role.android.ui.chart

data class MobileChartDisplay(
  val showTitle: Boolean = true,
  val showDescription: Boolean = true,
  val showLegend: Boolean = true,
  val compact: Boolean = false,
  val scale: Double = 1.0,
  val backgroundMode: String? = null,
  val scene: MobileChartScene = MobileChartScene.Document,
) {
  val effectiveScale: Double
    get() = ChartStyle.effectiveScale(scale)

  companion object {
    // Both presets use a transparent background; only slide sets a scale and the Slide scene.
    val document = MobileChartDisplay(backgroundMode = "transparent")

    fun slide(scale: Double): MobileChartDisplay =
      MobileChartDisplay(
        scale = scale,
        backgroundMode = "transparent",
        scene = MobileChartScene.Slide,
      )
  }
}
