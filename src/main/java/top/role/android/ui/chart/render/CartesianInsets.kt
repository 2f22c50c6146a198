/*
 * Pixel margins between the canvas edges and the plot rectangle, one per side.
 */
package top.role.android.ui.chart.render

data class CartesianInsets(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
