/*
 * Renders categorical chart points as a radar chart in Compose. RadarChart first validates the
 * points. It takes the distinct x labels as the dimensions, groups the points into series by key
 * and picks one shared maximum for scaling. If there are no points or fewer than three dimensions,
 * it shows a text panel instead. The Canvas then calls drawRadarChart, which draws grid rings,
 * spokes, one filled and stroked polygon with vertex dots per series, and finally the axis labels.
 * Every position comes from radarPoint, so rings, polygons, dots and labels all share the same
 * angles.
 */
package top.role.android.ui.chart

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import top.role.android.core.model.chart.MobileChartRuntime

/**
 * 像素级雷达图渲染器（androidx Canvas）。
 *
 * 数据映射：
 * - 维度 = 所有分类点的 xLabel 去重列表
 * - 按 seriesKey 分组，每组映射为一条多边形（按维度取值，缺失填 0）
 * - 无数据、维度不足 3 或无系列时降级为简单文本面板
 */
@Composable
fun RadarChart(
    chart: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay(),
) {
    val points = chart.categoricalPoints()
    if (points.isEmpty()) {
        UnsupportedChartContent(
            message = "暂无雷达图数据",
            modifier = modifier,
        )
        return
    }
    // Dimensions keep the order in which labels first appear in points, and that order decides
    // which spoke each label gets.
    val axes = points.map { it.xLabel }.distinct()
    if (axes.size < 3) {
        UnsupportedChartContent(
            message = "雷达图至少需要 3 个维度",
            modifier = modifier,
        )
        return
    }
    // associate keeps the last yValue when a series repeats an xLabel, so earlier duplicates are
    // dropped. The series label comes from the first point and falls back to the key.
    val series = points.groupBy { it.seriesKey }.map { (key, values) ->
        RadarSeries(
            key,
            values.firstOrNull()?.seriesLabel ?: key,
            values.associate { it.xLabel to it.yValue },
        )
    }
    if (series.isEmpty()) {
        UnsupportedChartContent(
            message = "暂无雷达图数据",
            modifier = modifier,
        )
        return
    }
    // One maximum across all series scales them together, so with a max of 50 a value of 25
    // reaches half the radius. A non-positive or non-finite max becomes 1.0, which keeps the
    // division finite.
    val maxValue = points.maxOfOrNull { it.yValue }?.takeIf { it.isFinite() && it > 0.0 } ?: 1.0
    val theme = rememberMobileChartTheme()
    val labelTextPx = with(LocalDensity.current) {
        // Scale is floored at 0.01 and the text size at 8sp, so scale 1.0 gives 10sp and scale 0.5
        // still gives 8sp.
        max(8.0, display.scale.coerceAtLeast(0.01) * 10.0).sp.toPx()
    }
    val legendItems = series.mapIndexed { index, item ->
        ChartLegendItem(
            key = item.key,
            label = item.label,
            color = seriesColor(theme, index),
        )
    }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Canvas(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
        ) {
            // Below 48px on either side nothing is drawn, and the weighted space stays blank.
            if (size.width < 48f || size.height < 48f) return@Canvas
            drawRadarChart(
                axes = axes,
                series = series,
                maxValue = maxValue,
                theme = theme,
                labelTextPx = labelTextPx,
                compact = display.compact,
            )
        }
        // The legend appears only when there are at least two series to tell apart.
        if (display.showLegend && chart.legendVisible && legendItems.size > 1) {
            ChartLegend(items = legendItems, scale = display.scale, compact = display.compact)
        }
    }
}

private fun DrawScope.drawRadarChart(
    axes: List<String>,
    series: List<RadarSeries>,
    maxValue: Double,
    theme: MobileChartTheme,
    labelTextPx: Float,
    compact: Boolean,
) {
    val count = axes.size
    if (count < 3) return
    // Padding reserves room for labels outside the outer ring. With labelTextPx 30 and compact off
    // it is 84px, so a 400x300 canvas gets radius 150 - 84 = 66.
    val padding = if (compact) labelTextPx * 2.2f else labelTextPx * 2.8f
    // The floor of 4px keeps the radius positive when the padding exceeds half the shorter side.
    val radius = (min(size.width, size.height) / 2f - padding).coerceAtLeast(4f)
    val cx = size.width / 2f
    val cy = size.height / 2f
    val center = Offset(cx, cy)
    val rings = 4
    for (ring in 1..rings) {
        // The four rings sit at 25%, 50%, 75% and 100% of the radius.
        val r = ring / rings.toFloat() * radius
        drawPath(
            path = buildRadarPolygon(center, r, count),
            color = theme.grid,
            style = Stroke(width = 1f, join = StrokeJoin.Round),
        )
    }
    for (i in 0 until count) {
        val pt = radarPoint(center, radius, i, count)
        drawLine(
            color = theme.axis,
            start = center,
            end = pt,
            strokeWidth = 1f,
        )
    }
    series.forEachIndexed { index, line ->
        val color = seriesColor(theme, index)
        val path = Path()
        // A missing value becomes 0.0 and plots at the center. Values above maxValue clamp to the
        // outer ring, and negative values clamp to the center.
        axes.forEachIndexed { i, axis ->
            val value = line.values[axis] ?: 0.0
            val normalized = (value / maxValue).coerceIn(0.0, 1.0)
            val r = normalized.toFloat() * radius
            val pt = radarPoint(center, r, i, count)
            if (i == 0) path.moveTo(pt.x, pt.y) else path.lineTo(pt.x, pt.y)
        }
        path.close()
        drawPath(
            path = path,
            color = color.copy(alpha = 0.16f),
            style = Fill,
        )
        drawPath(
            path = path,
            color = color,
            style = Stroke(width = 2.2f, join = StrokeJoin.Round),
        )
        // This loop recomputes the same vertex positions and draws the dots after the fill and
        // stroke, so the dots sit on top.
        axes.forEachIndexed { i, axis ->
            val value = line.values[axis] ?: 0.0
            val normalized = (value / maxValue).coerceIn(0.0, 1.0)
            val r = normalized.toFloat() * radius
            val pt = radarPoint(center, r, i, count)
            drawCircle(
                color = color,
                radius = 3f,
                center = pt,
            )
        }
    }
    // Labels are drawn last so polygons never cover them.
    drawRadarLabels(
        axes = axes,
        center = center,
        radius = radius,
        color = theme.secondaryLabel,
        textSizePx = labelTextPx,
    )
}

private fun buildRadarPolygon(center: Offset, radius: Float, count: Int): Path {
    val path = Path()
    for (i in 0 until count) {
        val pt = radarPoint(center, radius, i, count)
        if (i == 0) path.moveTo(pt.x, pt.y) else path.lineTo(pt.x, pt.y)
    }
    path.close()
    return path
}

private fun radarPoint(center: Offset, radius: Float, index: Int, count: Int): Offset {
    // 起点为正上方（-π/2），顺时针
    val angle = index * 2.0 * PI / count - PI / 2.0
    val x = center.x + cos(angle).toFloat() * radius
    val y = center.y + sin(angle).toFloat() * radius
    return Offset(x, y)
}

private fun DrawScope.drawRadarLabels(
    axes: List<String>,
    center: Offset,
    radius: Float,
    color: Color,
    textSizePx: Float,
) {
    // A platform Paint is needed because text goes through the native canvas, and it takes an ARGB
    // int rather than a Compose Color.
    val paint = Paint().apply {
        isAntiAlias = true
        this.color = color.toRadarArgb()
        this.textSize = textSizePx
    }
    // Labels sit 1.25 text sizes beyond the outer ring.
    val offset = radius + textSizePx * 1.25f
    axes.forEachIndexed { index, label ->
        val pt = radarPoint(center, offset, index, axes.size)
        val dx = pt.x - center.x
        // Labels right of center start at their point and labels left of center end at it. Labels
        // within half a text size of the vertical center line are centered.
        val align = when {
            dx > textSizePx * 0.5f -> Paint.Align.LEFT
            dx < -textSizePx * 0.5f -> Paint.Align.RIGHT
            else -> Paint.Align.CENTER
        }
        paint.textAlign = align
        // Labels longer than 10 characters become 9 characters plus an ellipsis, which is 10 in
        // total.
        val text = if (label.length > 10) label.take(9) + "…" else label
        // Shifting the baseline down by 0.34 of the text size brings the glyphs' middle close to
        // the computed point.
        drawContext.canvas.nativeCanvas.drawText(text, pt.x, pt.y + textSizePx * 0.34f, paint)
    }
}

private fun Color.toRadarArgb(): Int {
    // Each channel is scaled from the 0..1 range to 0..255 and truncated, so 0.5 becomes 127.
    val a = (alpha * 255f).toInt().coerceIn(0, 255)
    val r = (red * 255f).toInt().coerceIn(0, 255)
    val g = (green * 255f).toInt().coerceIn(0, 255)
    val b = (blue * 255f).toInt().coerceIn(0, 255)
    return android.graphics.Color.argb(a, r, g, b)
}
