/*
 * Turns cartesian chart series into pixel-sized drawing styles and paints them into a DrawScope.
 * resolveCartesianRenderSeries runs first: it clamps the field's opacity, stroke width and dash
 * settings into a CartesianSeriesAppearance. drawCartesianSeries then sorts the resolved series by
 * type and clips all drawing to the plot rectangle. It hands each type to a private drawer, which
 * gets pixel positions from CartesianGeometry. All drawers share withOpacity, so a field's opacity
 * scales the theme colour's own alpha.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import top.role.android.ui.chart.MobileChartTheme
import top.role.android.ui.chart.runtime.CartesianSeries
import top.role.android.ui.chart.runtime.ChartCurveType
import top.role.android.ui.chart.runtime.ChartSeriesType
import top.role.android.ui.chart.seriesColor

/**
 * Non-finite or missing field values fall back to defaults. Sizes are clamped in chart units
 * before sizePx converts them, so the clamp bounds do not depend on screen density.
 */
internal fun resolveCartesianRenderSeries(
    series: CartesianSeries,
    theme: MobileChartTheme,
    sizePx: (Float) -> Float,
): CartesianRenderSeries {
    val yField = series.field
    return CartesianRenderSeries(
        series = series,
        appearance = CartesianSeriesAppearance(
            color = theme.seriesColor(series.fieldIndex, yField.color),
            opacity = yField.opacity?.takeIf { it.isFinite() }?.coerceIn(0.0, 1.0)?.toFloat() ?: 1f,
            areaOpacity = (yField.opacity?.takeIf { it.isFinite() }?.coerceIn(0.0, 1.0)?.toFloat() ?: 1f) * 0.18f,
            lineWidthPx = sizePx(yField.strokeWidth?.takeIf { it.isFinite() }?.coerceIn(0.5, 8.0)?.toFloat() ?: 2.5f),
            scatterRadiusPx = sizePx(3f),
            dotRadiusPx = sizePx(yField.strokeWidth?.times(2.0)?.takeIf { it.isFinite() }?.coerceIn(1.0, 16.0)?.toFloat() ?: 4.5f),
            dashEffect = chartDashEffect(yField.strokeDasharray, sizePx),
        ),
    )
}

internal fun DrawScope.drawCartesianSeries(
    geometry: CartesianGeometry,
    series: List<CartesianRenderSeries>,
    curveType: ChartCurveType,
    sizePx: (Float) -> Float,
) {
    val areaSeries = series.filter { it.series.seriesType == ChartSeriesType.Area }
    val barSeries = series.filter { it.series.seriesType == ChartSeriesType.Bar }
    val lineSeries = series.filter { it.series.seriesType == ChartSeriesType.Line }
    val scatterSeries = series.filter { it.series.seriesType == ChartSeriesType.Scatter }
    // Series types are painted in a fixed order: areas, then bars, then lines, then scatter
    // points. Later types therefore sit on top of earlier ones.
    clipRect(
        left = geometry.plot.left,
        top = geometry.plot.top,
        right = geometry.plot.right,
        bottom = geometry.plot.bottom,
    ) {
        areaSeries.forEach { drawAreaSeries(geometry, it, curveType) }
        drawBarSeries(geometry, barSeries, sizePx)
        lineSeries.forEach { drawLineSeries(geometry, it, curveType) }
        scatterSeries.forEach { drawScatterSeries(geometry, it) }
    }
}

private fun DrawScope.drawLineSeries(
    geometry: CartesianGeometry,
    item: CartesianRenderSeries,
    curveType: ChartCurveType,
) {
    val series = item.series
    val appearance = item.appearance
    val offsets = geometry.seriesOffsets(series)
    if (offsets.isEmpty()) return
    val color = appearance.color.withOpacity(appearance.opacity)
    // A single point cannot form a path. It is drawn only as a dot by the check below, even when
    // the field does not ask for dots.
    if (offsets.size > 1) {
        drawPath(
            path = buildCartesianPath(offsets, curveType),
            color = color,
            style = Stroke(
                width = appearance.lineWidthPx,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
                pathEffect = appearance.dashEffect,
            ),
        )
    }
    if (series.field.dot == true || offsets.size == 1) {
        offsets.forEach { center ->
            drawCircle(
                color = color,
                radius = appearance.dotRadiusPx,
                center = center,
            )
        }
    }
}

private fun DrawScope.drawAreaSeries(
    geometry: CartesianGeometry,
    item: CartesianRenderSeries,
    curveType: ChartCurveType,
) {
    val series = item.series
    val appearance = item.appearance
    val offsets = geometry.seriesOffsets(series)
    if (offsets.isEmpty()) return
    val zeroY = geometry.zeroY(series.axis)
    val color = appearance.color.withOpacity(appearance.opacity)
    if (offsets.size > 1) {
        // The fill closes down to zeroY, the pixel row for value zero on this series' axis. It is
        // painted before the stroke so the outline stays on top.
        drawPath(
            path = buildCartesianAreaPath(offsets, zeroY, curveType),
            color = appearance.color.withOpacity(appearance.areaOpacity),
        )
        drawPath(
            path = buildCartesianPath(offsets, curveType),
            color = color,
            style = Stroke(
                width = appearance.lineWidthPx,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
                pathEffect = appearance.dashEffect,
            ),
        )
    }
    if (series.field.dot == true || offsets.size == 1) {
        offsets.forEach { center ->
            drawCircle(
                color = color,
                radius = appearance.dotRadiusPx,
                center = center,
            )
        }
    }
}

private fun DrawScope.drawBarSeries(
    geometry: CartesianGeometry,
    series: List<CartesianRenderSeries>,
    sizePx: (Float) -> Float,
) {
    if (geometry.categoryCount == 0 || series.isEmpty()) return
    // Bars of all series share 72% of each category slot. For example, with categoryWidth 100, two
    // series and sizePx(2f)=4: groupWidth is 72, barWidth is 36, the gap is min(4, 12.6)=4 and
    // each bar is 32 wide.
    val groupWidth = geometry.categoryWidth * 0.72f
    val barWidth = groupWidth / series.size
    val gap = minOf(sizePx(2f), barWidth * 0.35f)
    val width = barWidth - gap
    if (width <= 0f) return
    series.forEachIndexed { seriesIndex, item ->
        val cartesianSeries = item.series
        val appearance = item.appearance
        val color = appearance.color.withOpacity(appearance.opacity)
        val zeroY = geometry.zeroY(cartesianSeries.axis)
        // Points are matched to categories by xLabel. If a label repeats, associateBy keeps the
        // last point, and categories with no point leave an empty slot.
        val pointsByLabel = cartesianSeries.points.associateBy { it.xLabel }
        geometry.xLabels.forEachIndexed { categoryIndex, label ->
            val point = pointsByLabel[label] ?: return@forEachIndexed
            // The left edge starts from the category centre minus half the group width. In the
            // example, series 1 begins at centre - 36 + 36 + 2.
            val left = geometry.categoryX(categoryIndex) -
                groupWidth / 2f +
                seriesIndex * barWidth +
                gap / 2f
            val valueY = geometry.valueY(point.yValue, cartesianSeries.axis)
            // Taking the smaller y lets negative values hang below the zero line and positive ones
            // rise above it. Zero-height bars are skipped.
            val top = min(zeroY, valueY)
            val height = abs(zeroY - valueY)
            if (height <= 0f) return@forEachIndexed
            drawRect(
                color = color,
                topLeft = Offset(left, top),
                size = Size(width, height),
            )
        }
    }
}

private fun DrawScope.drawScatterSeries(
    geometry: CartesianGeometry,
    item: CartesianRenderSeries,
) {
    val appearance = item.appearance
    val color = appearance.color.withOpacity(appearance.opacity)
    geometry.seriesOffsets(item.series).forEach { center ->
        drawCircle(
            color = color,
            radius = appearance.scatterRadiusPx,
            center = center,
        )
    }
}

/**
 * The result multiplies the colour's existing alpha rather than replacing it.
 */
private fun Color.withOpacity(opacity: Float): Color =
    copy(alpha = (alpha * opacity).coerceIn(0f, 1f))

private fun buildCartesianPath(
    offsets: List<Offset>,
    curveType: ChartCurveType,
): Path {
    val path = Path()
    if (offsets.isEmpty()) return path
    path.moveTo(offsets.first().x, offsets.first().y)
    if (offsets.size == 1) return path
    when (curveType) {
        ChartCurveType.Linear -> appendLinearPath(path, offsets)
        ChartCurveType.Step -> appendStepCenterPath(path, offsets)
        ChartCurveType.StepBefore -> appendStepBeforePath(path, offsets)
        ChartCurveType.StepAfter -> appendStepAfterPath(path, offsets)
        ChartCurveType.Smooth -> appendSmoothPath(path, offsets)
    }
    return path
}

private fun buildCartesianAreaPath(
    offsets: List<Offset>,
    baselineY: Float,
    curveType: ChartCurveType,
): Path {
    val path = Path()
    if (offsets.isEmpty()) return path
    // The area starts on the baseline below the first point. The append helpers skip index 0, so
    // the lineTo here supplies the first point.
    path.moveTo(offsets.first().x, baselineY)
    path.lineTo(offsets.first().x, offsets.first().y)
    when (curveType) {
        ChartCurveType.Linear -> appendLinearPath(path, offsets)
        ChartCurveType.Step -> appendStepCenterPath(path, offsets)
        ChartCurveType.StepBefore -> appendStepBeforePath(path, offsets)
        ChartCurveType.StepAfter -> appendStepAfterPath(path, offsets)
        ChartCurveType.Smooth -> appendSmoothPath(path, offsets)
    }
    // Dropping back to the baseline before close() lets the fill sit between the curve and the
    // baseline.
    path.lineTo(offsets.last().x, baselineY)
    path.close()
    return path
}

private fun appendLinearPath(path: Path, offsets: List<Offset>) {
    offsets.drop(1).forEach { offset ->
        path.lineTo(offset.x, offset.y)
    }
}

/**
 * Each change happens halfway between two points: horizontal to the midpoint, vertical, then
 * horizontal again.
 */
private fun appendStepCenterPath(path: Path, offsets: List<Offset>) {
    for (index in 1 until offsets.size) {
        val previous = offsets[index - 1]
        val current = offsets[index]
        val middleX = (previous.x + current.x) / 2f
        path.lineTo(middleX, previous.y)
        path.lineTo(middleX, current.y)
        path.lineTo(current.x, current.y)
    }
}

/**
 * Keeps the previous value until the current x, then jumps vertically.
 */
private fun appendStepBeforePath(path: Path, offsets: List<Offset>) {
    for (index in 1 until offsets.size) {
        val previous = offsets[index - 1]
        val current = offsets[index]
        path.lineTo(current.x, previous.y)
        path.lineTo(current.x, current.y)
    }
}

/**
 * Jumps vertically at the previous x, then runs horizontally to the current point.
 */
private fun appendStepAfterPath(path: Path, offsets: List<Offset>) {
    for (index in 1 until offsets.size) {
        val previous = offsets[index - 1]
        val current = offsets[index]
        path.lineTo(previous.x, current.y)
        path.lineTo(current.x, current.y)
    }
}

/**
 * Catmull-Rom segments turned into cubic Béziers. At each end the endpoint stands in for the
 * missing neighbour. With fewer than 3 points this falls back to straight lines.
 */
private fun appendSmoothPath(path: Path, offsets: List<Offset>) {
    if (offsets.size < 3) {
        appendLinearPath(path, offsets)
        return
    }
    for (index in 0 until offsets.lastIndex) {
        val p0 = offsets[max(0, index - 1)]
        val p1 = offsets[index]
        val p2 = offsets[index + 1]
        val p3 = offsets[min(offsets.lastIndex, index + 2)]
        val control1 = Offset(
            x = p1.x + (p2.x - p0.x) / 6f,
            y = p1.y + (p2.y - p0.y) / 6f,
        )
        val control2 = Offset(
            x = p2.x - (p3.x - p1.x) / 6f,
            y = p2.y - (p3.y - p1.y) / 6f,
        )
        path.cubicTo(
            control1.x,
            control1.y,
            control2.x,
            control2.y,
            p2.x,
            p2.y,
        )
    }
}
