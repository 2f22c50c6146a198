/*
 * Distinguishes the two contexts a chart can be displayed in: a document or a slide.
 */
package top.role.android.ui.chart

enum class MobileChartScene {
  Document,
  Slide,
}
