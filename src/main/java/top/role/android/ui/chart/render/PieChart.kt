/*
 * Draws a pie or donut chart with Compose from a chart runtime, with an optional legend below it.
 * PieChart builds the slice model, or shows an empty state when there are no slices. It then
 * resolves the appearance settings, slice colours and slice shares, and places a Canvas above the
 * legend. drawPieChart walks the slices clockwise from the top. It hands each one to
 * drawPieSector, and to drawPiePercentageLabel, which shrinks a label or drops it when it won't
 * fit.
 */
package top.role.android.ui.chart.render

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.ui.chart.ChartSizing
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.MobileChartTheme
import top.role.android.ui.chart.rememberMobileChartTheme
import top.role.android.ui.chart.resolveColor
import top.role.android.ui.chart.seriesColor
import top.role.android.ui.chart.runtime.ChartPieSlice
import top.role.android.ui.chart.runtime.legendVisible
import top.role.android.ui.chart.runtime.pieInnerRadius
import top.role.android.ui.chart.runtime.pieLabelFontColor
import top.role.android.ui.chart.runtime.pieLabelFontSize
import top.role.android.ui.chart.runtime.pieLabelVisible
import top.role.android.ui.chart.runtime.pieOuterRadius
import top.role.android.ui.chart.runtime.piePaddingAngle
import top.role.android.ui.chart.runtime.pieModel

@Composable
fun PieChart(
    chart: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay.document,
) {
    // The model is rebuilt only when the chart instance changes, since chart is the remember key.
    val model = remember(chart) { chart.pieModel() }
    if (model.isEmpty) {
        ChartEmptyState("暂无图表数据", modifier = modifier, display = display)
        return
    }
    val theme = rememberMobileChartTheme()
    val density = LocalDensity.current
    val sizing = ChartSizing(density, display)
    // A missing font size falls back to 10, and any larger value is capped at 32 before conversion
    // to pixels.
    val labelFontSize = (chart.pieLabelFontSize ?: 10.0).coerceAtMost(32.0).toFloat()
    val appearance = PieAppearance(
        outerRadius = chart.pieOuterRadius,
        innerRadiusRatio = chart.pieInnerRadius,
        paddingAngle = chart.piePaddingAngle,
        labelVisible = chart.pieLabelVisible,
        labelFontSizePx = sizing.textPx(labelFontSize, 8f),
        labelColor = theme.resolveColor(chart.pieLabelFontColor) ?: Color.White,
        minimumLabelRadiusPx = sizing.sizePx(55f),
        compact = display.compact,
    )
    // Each slice's share is its value divided by the model total. For example, values 30 and 10
    // give shares 0.75 and 0.25.
    val renderSlices = model.slices.mapIndexed { index, slice ->
        PieRenderSlice(
            slice = slice,
            color = resolvePieSliceColor(slice, index, theme),
            share = slice.value / model.total,
        )
    }
    // Legend entries reuse the resolved slice colour, so the legend matches the drawn sectors.
    val legendItems = renderSlices.map { ChartLegendItem(key = it.slice.id, label = it.slice.name, color = it.color) }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(sizing.sizeDp(6f, 4f)),
    ) {
        Canvas(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
        ) {
            // Nothing is drawn when either side of the canvas is smaller than 48 scaled units.
            if (size.width < sizing.sizePx(48f) || size.height < sizing.sizePx(48f)) return@Canvas
            drawPieChart(
                slices = renderSlices,
                appearance = appearance,
            )
        }
        if (display.showLegend && chart.legendVisible && legendItems.isNotEmpty()) {
            ChartLegend(
                items = legendItems,
                display = display,
            )
        }
    }
}

/**
 * The slice's fieldIndex is used when present, otherwise its list position. The slice's fieldColor
 * is passed to seriesColor as the configured colour.
 */
private fun resolvePieSliceColor(
    slice: ChartPieSlice,
    index: Int,
    theme: MobileChartTheme,
): Color =
    theme.seriesColor(
        index = slice.fieldIndex ?: index,
        override = slice.fieldColor,
    )

private fun DrawScope.drawPieChart(
    slices: List<PieRenderSlice>,
    appearance: PieAppearance,
) {
    if (slices.isEmpty()) return
    val radius = resolvePieOuterRadius(
        width = size.width,
        height = size.height,
        configuredRadius = appearance.outerRadius,
    )
    // This guards against a NaN, infinite or zero radius, for example from a negative configured
    // percentage.
    if (!radius.isFinite() || radius <= 0f) return

    val center = Offset(size.width / 2f, size.height / 2f)
    // The ratio is clamped to 0..0.9, so a donut ring keeps at least a tenth of the radius as
    // width.
    val innerRadius = radius * appearance.innerRadiusRatio.coerceIn(0.0, 0.9).toFloat()
    // Padding applies only between two or more slices and is clamped to 0..20 degrees.
    val paddingAngle = if (slices.size > 1) appearance.paddingAngle.coerceIn(0.0, 20.0) else 0.0
    // Angles start at the top of the circle; the last slice closes the remaining gap.
    var cursor = -90.0
    // The last sweep is 270 minus the cursor, so the sweeps always total 360 despite rounding.
    // Shares 0.75 and 0.25 give a first sweep of 270, which moves the cursor to 180, and a last
    // sweep of 90.
    slices.forEachIndexed { index, slice ->
        val sweep = if (index == slices.lastIndex) {
            (270.0 - cursor).coerceAtLeast(0.0)
        } else {
            360.0 * slice.share
        }
        // The start moves by halfPadding/2 and the drawn sweep shrinks by halfPadding, so each
        // side is trimmed equally. With padding 4 and sweep 90, the arc starts 2 degrees late and
        // draws 86 degrees, which leaves 4 degrees between neighbours.
        val halfPadding = min(paddingAngle, sweep * 0.5)
        val start = cursor + halfPadding * 0.5
        val drawSweep = (sweep - halfPadding).coerceAtLeast(0.0)
        if (drawSweep > 0.0) {
            drawPieSector(
                center = center,
                radius = radius,
                innerRadius = innerRadius,
                color = slice.color,
                startAngle = start.toFloat(),
                sweepAngle = drawSweep.toFloat(),
            )
            // The label's middle angle uses the untrimmed sweep. Because the trim is symmetric,
            // this is also the centre of the drawn arc.
            if (shouldShowPieLabel(slice.share, radius, appearance)) {
                drawPiePercentageLabel(
                    center = center,
                    radius = radius,
                    innerRadius = innerRadius,
                    middleAngle = cursor + sweep * 0.5,
                    visibleSweep = drawSweep,
                    share = slice.share,
                    appearance = appearance,
                )
            }
        }
        // The cursor always advances by the full sweep, including padding, even when nothing was
        // drawn.
        cursor += sweep
    }
}

private fun resolvePieOuterRadius(
    width: Float,
    height: Float,
    configuredRadius: Double?,
): Float {
    // The fitted radius is 0.44 of the smaller side, so a 400x300 canvas gives 132. A configured
    // 40 halves this to 66. Values of 80 or more keep the fitted size.
    val fitted = min(width, height) * 0.44f
    val percentage = configuredRadius ?: return fitted
    return fitted * (percentage / 80.0).coerceIn(0.0, 1.0).toFloat()
}

private fun DrawScope.drawPieSector(
    center: Offset,
    radius: Float,
    innerRadius: Float,
    color: Color,
    startAngle: Float,
    sweepAngle: Float,
) {
    // Without an inner radius, the slice is a filled wedge closed to the centre.
    if (innerRadius <= 0f) {
        drawArc(
            color = color,
            startAngle = startAngle,
            sweepAngle = sweepAngle,
            useCenter = true,
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(radius * 2f, radius * 2f),
        )
        return
    }
    // Donut slices are drawn as a stroked arc centred between the inner and outer radius.
    val strokeWidth = radius - innerRadius
    // The stroke sits halfway between the two radii, and its width spans the full gap between
    // them. With radius 100 and inner radius 60, the stroke radius is 80 and the width is 40,
    // covering 60..100. Butt caps keep the ends on the sector angles.
    val strokeRadius = (radius + innerRadius) / 2f
    if (strokeWidth <= 0f) return
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweepAngle,
        useCenter = false,
        topLeft = Offset(center.x - strokeRadius, center.y - strokeRadius),
        size = Size(strokeRadius * 2f, strokeRadius * 2f),
        style = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Butt,
        ),
    )
}

/**
 * Labels are hidden in compact mode, for shares under 8%, and when the radius is below the minimum
 * label radius.
 */
private fun shouldShowPieLabel(
    share: Double,
    radius: Float,
    appearance: PieAppearance,
): Boolean = appearance.labelVisible &&
    !appearance.compact &&
    share >= 0.08 &&
    radius >= appearance.minimumLabelRadiusPx

private fun DrawScope.drawPiePercentageLabel(
    center: Offset,
    radius: Float,
    innerRadius: Float,
    middleAngle: Double,
    visibleSweep: Double,
    share: Double,
    appearance: PieAppearance,
) {
    // A donut label sits mid-ring. A solid pie label sits at 63% of the radius.
    val labelRadius = if (innerRadius > 0f) {
        (innerRadius + radius) / 2f
    } else {
        radius * 0.63f
    }
    // The conversion to radians matches drawArc's convention: 0 degrees points right and angles
    // grow clockwise, because y increases downward.
    val angle = middleAngle * PI / 180.0
    val x = center.x + cos(angle).toFloat() * labelRadius
    val y = center.y + sin(angle).toFloat() * labelRadius
    // The percentage is rounded, so a share of 0.125 shows as 13%.
    val text = "${(share * 100.0).roundToInt()}%"
    val paint = createTextPaint(
        sizePx = appearance.labelFontSizePx,
        color = appearance.labelColor,
        align = Paint.Align.CENTER,
    )
    paint.isFakeBoldText = true
    // Shrink the label to fit the slice; skip it when it would become too small.
    val labelWidth = min(
        2f * radius,
        (labelRadius * visibleSweep * PI / 180.0).toFloat(),
    ) * 0.8f
    val labelHeight = if (innerRadius > 0f) {
        (radius - innerRadius) * 0.85f
    } else {
        radius * 0.5f
    }
    // The scale is the smaller of the width and height fit ratios, capped at 1. The measured sizes
    // are floored at 1 to avoid dividing by zero. The width limit is 80% of the visible arc
    // length, so a label radius of 80 and an 86-degree sweep allow about 96 pixels.
    val scale = min(
        1f,
        min(
            labelWidth / paint.measureText(text).coerceAtLeast(1f),
            labelHeight / paint.textHeight().coerceAtLeast(1f),
        ),
    )
    // A label that would need shrinking below 70% is dropped rather than drawn illegibly.
    if (scale < 0.7f) return
    // The text size is reduced after measuring, so drawText uses the fitted size.
    paint.textSize *= scale
    drawContext.canvas.nativeCanvas.drawText(text, x, paint.centeredBaseline(y), paint)
}
