/*
 * Pairs a CartesianSeries with the drawing style resolveCartesianRenderSeries gives it.
 */
package top.role.android.ui.chart.render

import top.role.android.ui.chart.runtime.CartesianSeries

internal data class CartesianRenderSeries(
    val series: CartesianSeries,
    val appearance: CartesianSeriesAppearance,
)
