/*
 * Draws a line-style cartesian chart from a chart runtime, or shows an empty state when the
 * derived model has no data. Axis and series styles are resolved from the theme and display sizing
 * before drawing. Inside the Canvas, insets are measured first, then geometry is built from them,
 * then grid, series and axes are painted in that order. A legend under the canvas is optional.
 */
package top.role.android.ui.chart.render

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.ui.chart.ChartSizing
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.rememberMobileChartTheme
import top.role.android.ui.chart.runtime.cartesianModel
import top.role.android.ui.chart.runtime.curveType
import top.role.android.ui.chart.runtime.legendVisible

@Composable
fun CartesianChart(
    chart: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay.document,
) {
    // The model is rebuilt only when a different chart is passed, not on every recomposition.
    val model = remember(chart) { chart.cartesianModel() }
    if (model.isEmpty) {
        ChartEmptyState(title = "暂无图表数据", modifier = modifier, display = display)
        return
    }

    val theme = rememberMobileChartTheme()
    val density = LocalDensity.current
    val sizing = ChartSizing(density, display)
    // These converters are reused while sizing stays equal, so the same lambdas reach the style
    // resolvers and draw calls.
    val toPx = remember(sizing) { { value: Float -> sizing.sizePx(value) } }
    val toTextPx = remember(sizing) { { value: Float -> sizing.textPx(value) } }
    val axisStyle = resolveCartesianAxisStyle(chart, theme, toTextPx, toPx)
    val renderSeries = model.series.map { resolveCartesianRenderSeries(it, theme, toPx) }
    val curveType = chart.curveType
    val legendItems = renderSeries.map { seriesData ->
        ChartLegendItem(
            key = seriesData.series.key,
            label = seriesData.series.label,
            color = seriesData.appearance.color,
        )
    }
    // The legend appears only when the display allows it, the chart enables it and at least one
    // series exists.
    val showLegend = display.showLegend && chart.legendVisible && legendItems.isNotEmpty()
    val contentGap = sizing.sizeDp(6f, 4f)

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(contentGap),
    ) {
        Canvas(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
        ) {
            // Skip drawing when the canvas is too small to hold axes and series.
            val minSide = toPx(48f)
            // Below 48 scaled units on either side, the chart is left blank rather than squeezed.
            if (size.width < minSide || size.height < minSide) return@Canvas

            val insets = measureCartesianInsets(size.width, size.height, model, axisStyle)
            val geom = createCartesianGeometry(
                width = size.width,
                height = size.height,
                model = model,
                insets = insets,
            ) ?: return@Canvas

            // Series are drawn over the grid, and axes go last so they stay on top of the series.
            drawCartesianGrid(geometry = geom, style = axisStyle)
            drawCartesianSeries(
                geometry = geom,
                series = renderSeries,
                curveType = curveType,
                sizePx = toPx,
            )
            drawCartesianAxes(geometry = geom, style = axisStyle)
        }

        if (showLegend) {
            ChartLegend(items = legendItems, display = display)
        }
    }
}
