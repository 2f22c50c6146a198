/*
 * Draws a scatter chart on a Compose Canvas from a chart runtime. It builds a point model,
 * resolves the axis style, one shared point color and a base dot radius, and then paints. The grid
 * goes down first, then the points clipped to the plot rectangle, then the axes, so the axes sit
 * on top of everything.
 */
package top.role.android.ui.chart.render

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalDensity
import kotlin.math.max
import kotlin.math.sqrt
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.ui.chart.ChartSizing
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.rememberMobileChartTheme
import top.role.android.ui.chart.runtime.ChartScatterPoint
import top.role.android.ui.chart.runtime.optionDouble
import top.role.android.ui.chart.runtime.scatterModel
import top.role.android.ui.chart.seriesColor

// Point radius grows with the square root of its size relative to the largest size, with a floor.
private fun scatterPointRadius(point: ChartScatterPoint, baseRadiusPx: Float, maximumSize: Double?): Float {
    // Points without a size keep the base radius. All points do when the maximum is missing,
    // non-finite or not positive, which also avoids dividing by zero.
    val size = point.size ?: return baseRadiusPx
    if (maximumSize == null || !maximumSize.isFinite() || maximumSize <= 0.0) return baseRadiusPx
    val normalized = (size / maximumSize).coerceIn(0.0, 1.0).toFloat()
    // Example: half the maximum size gives sqrt(2), about 1.41 times the base radius. The maximum
    // size gives 2 times. Ratios under 0.0875 hit the 0.35 floor, about 0.59 times.
    return baseRadiusPx * sqrt(max(0.35f, normalized * 4f))
}

@Composable
fun ScatterChart(
    chart: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay.document,
) {
    val model = remember(chart) { chart.scatterModel() }
    if (model.isEmpty) { ChartEmptyState("暂无图表数据", modifier = modifier, display = display); return }
    val theme = rememberMobileChartTheme(); val density = LocalDensity.current; val sizing = ChartSizing(density, display)
    val textPx = remember(sizing) { { sp: Float -> sizing.textPx(sp, 8f) } }; val sizePx = remember(sizing) { { dp: Float -> sizing.sizePx(dp) } }
    val style = resolveScatterAxisStyle(chart, theme, textPx, sizePx)
    // Series opacity multiplies the color's own alpha; a missing or non-finite opacity means fully
    // opaque.
    val pointOpacity = (model.yField?.opacity?.takeIf(Double::isFinite)?.coerceIn(0.0, 1.0)?.toFloat() ?: 1f)
    val baseColor = theme.seriesColor(model.yFieldIndex ?: 0, model.yField?.color)
    val pointColor = baseColor.copy(alpha = (baseColor.alpha * pointOpacity).coerceIn(0f, 1f))
    // dotSize is a diameter, clamped to 0.1–32 and defaulting to 6; it is halved to a radius
    // before conversion to pixels.
    val dotSize = chart.optionDouble("scatterOptions", "dotSize")?.coerceIn(0.1, 32.0)?.toFloat() ?: 6f
    val baseRadiusPx = sizing.sizePx(dotSize / 2f, 2.5f)
    Canvas(modifier = modifier.fillMaxSize()) {
        val minimumSize = sizing.sizePx(48f)
        // Nothing is drawn when either side is under 48 dp or when no geometry can be built.
        if (size.width < minimumSize || size.height < minimumSize) return@Canvas
        val geometry = createScatterGeometry(size.width, size.height, model, style) ?: return@Canvas
        drawScatterGrid(geometry, style)
        // Clipping keeps enlarged dots inside the plot area.
        clipRect(geometry.plot.left, geometry.plot.top, geometry.plot.right, geometry.plot.bottom) {
            model.points.forEach { point ->
                val radius = scatterPointRadius(point, baseRadiusPx, model.maximumSize)
                drawCircle(pointColor, radius, Offset(geometry.valueX(point.xValue), geometry.valueY(point.yValue)))
            }
        }
        drawScatterAxes(geometry, model, style)
    }
}
