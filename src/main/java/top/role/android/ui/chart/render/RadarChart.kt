/*
 * Renders a radar chart in Compose from a MobileChartRuntime. The model is built once per runtime,
 * and an invalid model shows an empty state instead of a chart. Otherwise, options are resolved
 * into one RadarAppearance and a RadarRenderSeries per series outside the draw lambda. Inside the
 * Canvas, the measured label sizes feed createRadarGeometry. drawRadarChart then paints the grid,
 * axes, series, ticks and category labels in that fixed order, so each later layer sits on top of
 * the earlier ones. A legend under the canvas is optional.
 */
package top.role.android.ui.chart.render

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import java.math.BigDecimal
import java.math.MathContext
import java.util.Locale
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.ui.chart.ChartSizing
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.rememberMobileChartTheme
import top.role.android.ui.chart.resolveColor
import top.role.android.ui.chart.seriesColor
import top.role.android.ui.chart.runtime.ChartNumericRange
import top.role.android.ui.chart.runtime.legendVisible
import top.role.android.ui.chart.runtime.optionBoolean
import top.role.android.ui.chart.runtime.radarAbsoluteRadius
import top.role.android.ui.chart.runtime.radarAngleColor
import top.role.android.ui.chart.runtime.radarAngleFontSize
import top.role.android.ui.chart.runtime.radarAngleFormat
import top.role.android.ui.chart.runtime.radarAngleMaxChars
import top.role.android.ui.chart.runtime.radarAngleVisible
import top.role.android.ui.chart.runtime.radarAxisLineColor
import top.role.android.ui.chart.runtime.radarAxisLineVisible
import top.role.android.ui.chart.runtime.radarAxisLineWidth
import top.role.android.ui.chart.runtime.radarCircularGrid
import top.role.android.ui.chart.runtime.radarModel
import top.role.android.ui.chart.runtime.radarRadiusRatio
import top.role.android.ui.chart.runtime.radarRadiusTickColor
import top.role.android.ui.chart.runtime.radarRadiusTickFontSize
import top.role.android.ui.chart.runtime.radarRadiusTickFormat
import top.role.android.ui.chart.runtime.radarRadiusTickLineVisible
import top.role.android.ui.chart.runtime.radarRadiusTickVisible

/** options 中的尺寸必须是有限正数，否则使用默认值；结果不超过给定上限。 */
private fun resolveRadarSize(raw: Double?, fallback: Float, maximum: Float): Float {
    // Null, NaN, infinite, zero and negative values all fall back. For example, raw 40.0 with
    // maximum 32 gives 32f, and raw -1.0 gives the fallback.
    if (raw == null || !raw.isFinite() || raw <= 0.0) return fallback
    return raw.toFloat().coerceAtMost(maximum)
}

@Composable
fun RadarChart(
    runtime: MobileChartRuntime, modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay.document,
) {
    // Keyed on runtime, so radarModel reruns only when a different runtime instance arrives.
    val model = remember(runtime) { runtime.radarModel() }
    // isEmpty picks the no-data message. Every other invalid model gets the three-dimension
    // message.
    if (!model.isValid) {
        ChartEmptyState(
            if (model.isEmpty) "暂无图表数据" else "雷达图至少需要 3 个维度",
            modifier,
            display = display
        )
        return
    }
    val theme = rememberMobileChartTheme()
    val density = LocalDensity.current
    val sizing = ChartSizing(density, display)
    // Font sizes default to 10 and 9 when unset or non-positive, and are capped at 32 before
    // conversion to pixels.
    val angleSize = resolveRadarSize(runtime.radarAngleFontSize, 10f, 32f)
    val tickSize = resolveRadarSize(runtime.radarRadiusTickFontSize, 9f, 32f)
    val angleSizePx = sizing.textPx(angleSize, 8f)
    val tickSizePx = sizing.textPx(tickSize, 7f)
    // Labels are truncated here, so the widths measured in onDraw are the widths of the text
    // actually drawn.
    val labels = model.categories.map {
        formatRadarCategory(it, runtime.radarAngleFormat, runtime.radarAngleMaxChars)
    }
    // Colors and pixel sizes are resolved once, outside onDraw. Each color option falls back to a
    // theme color when resolveColor returns null.
    val appearance = RadarAppearance(
        circularGrid = runtime.radarCircularGrid,
        gridColor = theme.grid,
        gridWidthPx = sizing.sizePx(1f, 0.5f),
        axisColor = theme.axis,
        axisWidthPx = sizing.sizePx(1f, 0.5f),
        angleVisible = runtime.radarAngleVisible,
        angleLabels = labels,
        angleLabelSizePx = angleSizePx,
        angleLabelColor = theme.resolveColor(runtime.radarAngleColor) ?: theme.secondaryLabel,
        labelGapPx = maxOf(sizing.sizePx(4f), angleSizePx * 0.5f),
        radiusTickVisible = runtime.radarRadiusTickVisible,
        radiusTickLineVisible = runtime.radarRadiusTickLineVisible,
        radiusTickFormat = runtime.radarRadiusTickFormat,
        radiusTickSizePx = tickSizePx,
        radiusTickColor = theme.resolveColor(runtime.radarRadiusTickColor)
            ?: theme.secondaryLabel,
        tickHalfLengthPx = sizing.sizePx(3f),
        tickWidthPx = sizing.sizePx(1f, 0.5f),
        tickLabelOffsetPx = sizing.sizePx(5f, 3f),
        radiusAxisLineVisible = runtime.radarAxisLineVisible,
        radiusAxisLineColor = theme.resolveColor(runtime.radarAxisLineColor) ?: theme.axis,
        radiusAxisLineWidthPx = sizing.sizePx(
            resolveRadarSize(
                runtime.radarAxisLineWidth,
                1f,
                8f
            ), 0.5f
        )
    )
    // The color index uses fieldIndex when present and the list position otherwise. Opacity is
    // clamped to 0..1, so 1.5 becomes 1.0, and a non-finite or missing value gives 0.16. Dots are
    // shown unless dot is explicitly false, so null also shows them.
    val renderSeries = model.series.mapIndexed { index, item ->
        val style = item.field
        RadarRenderSeries(
            series = item,
            color = theme.seriesColor(item.fieldIndex ?: index, style?.color),
            fillOpacity = style?.opacity?.takeIf { it.isFinite() }?.coerceIn(0.0, 1.0)?.toFloat()
                ?: 0.16f,
            lineWidthPx = sizing.sizePx(resolveRadarSize(style?.strokeWidth, 2.2f, 8f), 0.5f),
            // 虚线段长度上限为 100
            dashEffect = chartDashEffect(
                style?.strokeDasharray,
                remember(sizing) { { value: Float -> sizing.sizePx(value.coerceAtMost(100f)) } }
            ),
            dotVisible = style?.dot != false,
            dotRadiusPx = sizing.sizePx(3f, 1f)
        )
    }
    val legend = renderSeries.map { ChartLegendItem(it.series.key, it.series.label, it.color) }
    // A single series shows a legend only when legend.enabled is explicitly true. Two or more
    // series need only the display and runtime flags.
    val hasLegend = display.showLegend && runtime.legendVisible &&
            (legend.size > 1 || runtime.optionBoolean("legend", "enabled") == true)
    val radiusRatio = runtime.radarRadiusRatio
    // This is null when the option is absent, and is converted through sizing like every other
    // pixel size.
    val absoluteRadius = runtime.radarAbsoluteRadius?.let { sizing.sizePx(it.toFloat()) }

    Column(
        modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(sizing.sizeDp(6f, 4f)),
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the canvas whatever height the legend leaves.
        Canvas(
            Modifier
                .weight(1f)
                .fillMaxSize(),
            onDraw = {
                val minimumSize = sizing.sizePx(48f)
                if (size.width < minimumSize || size.height < minimumSize) return@Canvas
                val scaledLabelPaint =
                    createTextPaint(appearance.angleLabelSizePx, appearance.angleLabelColor)
                val labelWidth =
                    if (appearance.angleVisible) appearance.angleLabels.maxOfOrNull(scaledLabelPaint::measureText)
                        ?: 0f else 0f
                val labelHeight = if (appearance.angleVisible) scaledLabelPaint.textHeight() else 0f
                val geometry = createRadarGeometry(
                    width = size.width,
                    height = size.height,
                    categoryCount = model.categories.size,
                    maximumValue = model.range.maximum,
                    angleLabelsVisible = appearance.angleVisible,
                    maximumLabelWidthPx = labelWidth,
                    maximumLabelHeightPx = labelHeight,
                    labelGapPx = appearance.labelGapPx,
                    minimumRadiusPx = sizing.sizePx(4f),
                    configuredRadiusRatio = radiusRatio,
                    configuredAbsoluteRadiusPx = absoluteRadius
                ) ?: return@Canvas
                drawRadarChart(geometry, model.range, renderSeries, appearance)
            }
        )
        if (hasLegend) ChartLegend(
            legend,
            display
        )
    }
}

/**
 * "full" keeps the text unchanged. Otherwise, maxChars - 1 characters plus an ellipsis give
 * exactly maxChars, so "Performance" with 5 becomes "Perf…". Limits below 1 act as 1, which turns
 * any longer text into "…".
 */
private fun formatRadarCategory(value: String, format: String, maxCharsValue: Int): String {
    if (format == "full") return value
    val maxChars = maxCharsValue.coerceAtLeast(1)
    return if (value.length <= maxChars) value else "${value.take(maxChars - 1)}…"
}

/**
 * Non-finite values print nothing. Locale.US keeps the decimal point a dot whatever the device
 * locale is.
 */
private fun formatRadarTick(value: Double, maximumValue: Double, format: String): String {
    if (!value.isFinite()) return ""
    if (format == "percent") {
        // Percent is relative to the chart maximum: 40 of 80 gives "50%" after ".0" is stripped,
        // and 10 of 80 gives "12.5%". A non-positive or non-finite maximum gives "0%".
        val percent = if (maximumValue.isFinite() && maximumValue > 0.0) value / maximumValue * 100.0 else 0.0
        return String.format(Locale.US, "%.1f", percent).removeSuffix(".0") + "%"
    }
    // Rounds to six significant digits in plain notation: 1234567.0 prints "1234570" and 2.50
    // prints "2.5".
    return BigDecimal.valueOf(value)
        .round(MathContext(6))
        .stripTrailingZeros()
        .toPlainString()
}

private fun DrawScope.drawRadarChart(
    geometry: RadarGeometry,
    range: ChartNumericRange,
    series: List<RadarRenderSeries>,
    appearance: RadarAppearance
) {
    // Only finite ticks in (0, maximum] are kept, so there is no ring at the center or beyond the
    // outer edge. The same list drives both the grid and the tick labels.
    val ticks = range.ticks.filter { it.isFinite() && it > 0.0 && it <= range.maximum }
    drawRadarGrid(geometry, ticks, appearance)
    drawRadarDimensionAxes(geometry, appearance)
    // The radius axis follows dimension 0, the same axis on which drawRadarRadiusTicks places its
    // ticks.
    if (appearance.radiusAxisLineVisible) drawLine(
        color = appearance.radiusAxisLineColor,
        start = geometry.center,
        end = geometry.point(0),
        strokeWidth = appearance.radiusAxisLineWidthPx
    )
    // Series come after the grid and axes but before the ticks and labels, so the text stays on
    // top of the filled polygons.
    series.forEach { drawRadarSeries(geometry, it) }
    drawRadarRadiusTicks(geometry, ticks, appearance)
    if (appearance.angleVisible) drawRadarCategoryLabels(geometry, appearance)
}

private fun DrawScope.drawRadarGrid(
    geometry: RadarGeometry,
    ticks: List<Double>,
    appearance: RadarAppearance
) {
    ticks.forEach { value ->
        val radius = geometry.radiusForValue(value)
        // Skips any tick that maps to no visible radius.
        if (radius <= 0f) return@forEach
        // circularGrid chooses between rings and polygons that connect the dimension axes at each
        // tick radius.
        if (appearance.circularGrid) drawCircle(
            color = appearance.gridColor,
            radius = radius,
            center = geometry.center,
            style = Stroke(
                appearance.gridWidthPx
            )
        )
        else drawPath(
            path = geometry.gridPolygon(radius),
            color = appearance.gridColor,
            style = Stroke(appearance.gridWidthPx, join = StrokeJoin.Round)
        )
    }
}

private fun DrawScope.drawRadarDimensionAxes(
    geometry: RadarGeometry,
    appearance: RadarAppearance
) {
    repeat(geometry.categoryCount) { index ->
        drawLine(
            appearance.axisColor,
            geometry.center,
            geometry.point(index),
            appearance.axisWidthPx
        )
    }
}

private fun DrawScope.drawRadarSeries(
    geometry: RadarGeometry,
    item: RadarRenderSeries
) {
    // The same path is filled and then stroked, so the outline covers the fill edge.
    val points = geometry.seriesPoints(item.series.values)
    val polygon = buildRadarPolygon(points)
    // The fill alpha multiplies the color's own alpha, so an opaque color with fillOpacity 0.16
    // fills at 0.16.
    drawPath(
        polygon,
        item.color.copy(alpha = (item.color.alpha * item.fillOpacity).coerceIn(0f, 1f))
    )
    drawPath(
        polygon,
        item.color,
        style = Stroke(
            width = item.lineWidthPx,
            join = StrokeJoin.Round,
            pathEffect = item.dashEffect
        )
    )
    // Dots are drawn last, over the outline, one at each vertex.
    if (item.dotVisible) points.forEach {
        drawCircle(
            item.color,
            item.dotRadiusPx,
            it
        )
    }
}

private fun DrawScope.drawRadarRadiusTicks(
    geometry: RadarGeometry,
    ticks: List<Double>,
    appearance: RadarAppearance
) {
    val textPaint =
        createTextPaint(appearance.radiusTickSizePx, appearance.radiusTickColor, Paint.Align.LEFT)
    // Text goes through the Android native canvas with a Paint, because DrawScope offers no
    // Paint-based text call.
    val canvas = drawContext.canvas.nativeCanvas
    ticks.forEach { value ->
        val point = geometry.valuePoint(0, value)
        if (appearance.radiusTickLineVisible) drawLine(
            appearance.radiusTickColor,
            Offset(
                point.x - appearance.tickHalfLengthPx,
                point.y
            ),
            Offset(point.x + appearance.tickHalfLengthPx, point.y),
            strokeWidth = appearance.tickWidthPx
        )
        if (appearance.radiusTickVisible) canvas.drawText(
            formatRadarTick(
                value,
                geometry.maximumValue,
                appearance.radiusTickFormat
            ),
            point.x + appearance.tickLabelOffsetPx,
            textPaint.centeredBaseline(point.y),
            textPaint
        )
    }
}

private fun DrawScope.drawRadarCategoryLabels(
    geometry: RadarGeometry,
    appearance: RadarAppearance
) {
    val textPaint = createTextPaint(appearance.angleLabelSizePx, appearance.angleLabelColor)
    // Labels sit past the outer radius by the gap plus half the font size, so they clear the chart
    // edge.
    val labelRadius =
        geometry.radius + geometry.labelGap + appearance.angleLabelSizePx * 0.5f
    val canvas = drawContext.canvas.nativeCanvas
    val labelHeight = textPaint.textHeight()

    appearance.angleLabels.forEachIndexed { index, label ->
        val point = geometry.point(index, labelRadius)
        val textWidth = textPaint.measureText(label)
        // These clamps keep each label inside the canvas. maxOf stops the range from inverting,
        // which would make coerceIn throw: text 120 wide on a width of 100 gives a range of
        // 60..60, so x becomes 60.
        val x = point.x.coerceIn(textWidth / 2f, maxOf(textWidth / 2f, size.width - textWidth / 2f))
        val y = point.y.coerceIn(labelHeight / 2f, maxOf(labelHeight / 2f, size.height - labelHeight / 2f))
        canvas.drawText(label, x, textPaint.centeredBaseline(y), textPaint)
    }
}
