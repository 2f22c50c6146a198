/*
 * Renders a pie or donut chart from a MobileChartRuntime in Compose. PieChart gathers the slices
 * and checks their total, then a Canvas calls drawPieChart, which walks the slices clockwise from
 * twelve o'clock and draws each one as a filled wedge or, through drawDonutSlice, as a stroked
 * ring arc. Percentage labels are placed with resolvePercentageRadius and painted by
 * drawPiePercentageLabel on the native canvas. Slice colours come from theme.seriesColor by index,
 * and the legend below uses the same indices, so its colours match the slices.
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
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import top.role.android.core.model.chart.MobileChartRuntime

@Composable
fun PieChart(
    runtime: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay(),
) {
    val slices = pieSlices(runtime)
    if (slices.isEmpty()) {
        UnsupportedChartContent("暂无饼图数据", modifier)
        return
    }
    val total = slices.sumOf { it.value }
    // Every sweep is value divided by total, so a zero, negative, NaN or infinite total would give
    // meaningless angles; such data gets the same placeholder as an empty list.
    if (total <= 0.0 || !total.isFinite()) {
        UnsupportedChartContent("暂无饼图数据", modifier)
        return
    }
    val theme = rememberMobileChartTheme()
    val scale = display.scale.coerceAtLeast(0.01)
    val density = LocalDensity.current
    // The label size has a floor of 8 sp, so a scale of 0.5 gives 5 sp, which is raised to 8 sp.
    val labelTextPx = with(density) { (10.0 * scale).coerceAtLeast(8.0).sp.toPx() }
    val legendItems = slices.mapIndexed { index, slice ->
        ChartLegendItem(key = slice.id, label = slice.name, color = theme.seriesColor(index))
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
            // Canvases smaller than 32 px on either side draw nothing.
            if (size.width < 32f || size.height < 32f) return@Canvas
            drawPieChart(
                slices = slices,
                total = total,
                theme = theme,
                donut = runtime.isDonutChart(),
                innerRadiusRatio = runtime.getPieInnerRadius(),
                paddingAngle = runtime.getPiePaddingAngle(),
                labelTextPx = labelTextPx,
                compact = display.compact,
            )
        }
        if (display.showLegend && runtime.legendVisible && legendItems.isNotEmpty()) {
            ChartLegend(
                items = legendItems,
                scale = display.scale,
                compact = display.compact,
            )
        }
    }
}

private fun DrawScope.drawPieChart(
    slices: List<ChartPieSlice>,
    total: Double,
    theme: MobileChartTheme,
    donut: Boolean,
    innerRadiusRatio: Double,
    paddingAngle: Double,
    labelTextPx: Float,
    compact: Boolean,
) {
    // A 300×200 canvas that is not compact gets a radius of 200 × 0.44 = 88 px, centred in the
    // canvas.
    val radius = (minOf(size.width, size.height) * if (compact) 0.42f else 0.44f).coerceAtLeast(1f)
    val center = Offset(size.width / 2f, size.height / 2f)
    val rect = Rect(
        left = center.x - radius,
        top = center.y - radius,
        right = center.x + radius,
        bottom = center.y + radius,
    )
    // Compose measures arc angles clockwise from three o'clock, so -90 starts the first slice at
    // twelve o'clock.
    var startAngle = -90f
    // Each slice gives up gapDegrees, half on each side. A 25% slice sweeps 90°, and with a 4° gap
    // it draws 86° starting at -88°.
    val gapDegrees = paddingAngle.toFloat().coerceIn(0f, 20f)
    slices.forEachIndexed { index, slice ->
        val ratio = slice.value / total
        val sweepAngle = (360.0 * ratio).toFloat()
        // A slice narrower than the gap is skipped entirely, including its label.
        val visibleSweep = (sweepAngle - gapDegrees).coerceAtLeast(0f)
        val color = theme.seriesColor(index)
        if (visibleSweep > 0f) {
            if (donut) {
                drawDonutSlice(
                    center = center,
                    outerRadius = radius,
                    innerRadiusRatio = innerRadiusRatio,
                    color = color,
                    startAngle = startAngle + gapDegrees / 2f,
                    sweepAngle = visibleSweep,
                )
            } else {
                drawArc(
                    color = color,
                    startAngle = startAngle + gapDegrees / 2f,
                    sweepAngle = visibleSweep,
                    useCenter = true,
                    topLeft = rect.topLeft,
                    size = rect.size,
                )
            }
            // Labels appear only outside compact mode, on slices of at least 8%, and when the
            // radius is at least 55 px.
            if (!compact && ratio >= 0.08 && radius >= 55f) {
                drawPiePercentageLabel(
                    center = center,
                    radius = resolvePercentageRadius(radius, donut, innerRadiusRatio),
                    startAngle = startAngle,
                    sweepAngle = sweepAngle,
                    ratio = ratio,
                    textSizePx = labelTextPx,
                )
            }
        }
        // The start advances by the full, unpadded sweep, so gaps never accumulate and the slices
        // still add up to 360°.
        startAngle += sweepAngle
    }
}

private fun DrawScope.drawDonutSlice(
    center: Offset,
    outerRadius: Float,
    innerRadiusRatio: Double,
    color: Color,
    startAngle: Float,
    sweepAngle: Float,
) {
    // The stroke is centred on midRadius, so the band covers innerRadius to outerRadius. With an
    // outer radius of 88 and a ratio of 0.6, the inner radius is 52.8, the stroke 35.2 and the mid
    // radius 70.4.
    val innerRadius = outerRadius * innerRadiusRatio.coerceIn(0.05, 0.9).toFloat()
    val stroke = outerRadius - innerRadius
    val midRadius = (outerRadius + innerRadius) / 2f
    val rect = Rect(
        left = center.x - midRadius,
        top = center.y - midRadius,
        right = center.x + midRadius,
        bottom = center.y + midRadius,
    )
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweepAngle,
        useCenter = false,
        topLeft = rect.topLeft,
        size = rect.size,
        style = Stroke(width = stroke),
    )
}

private fun resolvePercentageRadius(
    outerRadius: Float,
    donut: Boolean,
    innerRadiusRatio: Double,
): Float {
    val ratio = if (!donut) {
        // A solid pie places labels at 63% of the radius.
        0.63f
    } else {
        val inner = innerRadiusRatio.coerceIn(0.05, 0.9).toFloat()
        // Donut labels sit midway across the band: an inner ratio of 0.6 gives 0.8 of the outer
        // radius.
        inner + (1f - inner) / 2f
    }
    return outerRadius * ratio
}

private fun DrawScope.drawPiePercentageLabel(
    center: Offset,
    radius: Float,
    startAngle: Float,
    sweepAngle: Float,
    ratio: Double,
    textSizePx: Float,
) {
    // The caller passes the unpadded start and sweep, so the label sits at the true angular centre
    // of the slice.
    val midAngle = startAngle + sweepAngle / 2f
    val radians = Math.PI * midAngle.toDouble() / 180.0
    val x = center.x + cos(radians).toFloat() * radius
    val y = center.y + sin(radians).toFloat() * radius
    // The percentage is rounded with no decimals, so 0.254 prints as "25%". Locale.US keeps the
    // format independent of the device locale.
    val label = String.format(Locale.US, "%.0f%%", ratio * 100.0)
    val paint = Paint().apply {
        isAntiAlias = true
        color = android.graphics.Color.WHITE
        this.textSize = textSizePx
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    // Shift the baseline down so the text is roughly centred vertically on the point.
    drawContext.canvas.nativeCanvas.drawText(label, x, y + textSizePx * 0.34f, paint)
}
