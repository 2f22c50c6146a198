/*
 * Holds the resolved colors a chart draws with: surfaces, lines, labels, a series palette and
 * named tokens looked up by string.
 */
package top.role.android.ui.chart

import androidx.compose.ui.graphics.Color

data class MobileChartTheme(
  val background: Color,
  val panel: Color,
  val border: Color,
  val axis: Color,
  val grid: Color,
  val label: Color,
  val secondaryLabel: Color,
  val series: List<Color>,
  val tokens: Map<String, Color> = emptyMap(),
)
