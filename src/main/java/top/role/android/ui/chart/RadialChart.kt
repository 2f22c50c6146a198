/*
 * Renders a radial bar chart in Compose. RadialChart pulls items from the runtime model, shows a
 * placeholder when there are none, and computes a shared value scale and text size. It then hands
 * drawing to drawRadialChart inside a Canvas, with an optional legend below. drawRadialChart
 * stacks one arc per item from the outer radius inward, each sized against the largest value, and
 * can add guide circles and a value label for the first item. Labels are drawn with
 * android.graphics.Paint on the native canvas, so Compose colors are converted to ARGB ints first.
 */
package top.role.android.ui.chart

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import top.role.android.core.model.chart.MobileChartRuntime
import kotlin.math.max
import kotlin.math.min

@Composable
fun RadialChart(
    chart: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay(),
) {
    val data = radialData(chart)
    if (data.items.isEmpty()) {
        UnsupportedChartContent("暂无径向图数据", modifier)
        return
    }
    // The largest value is the full-sweep reference. NaN, infinite, zero or negative maxima fall
    // back to 1.0 so the later division stays finite. For example, values 20 and 50 give maxValue
    // 50, so the 20 bar fills 40% of the sweep.
    val maxValue = data.items.maxOfOrNull { it.value }?.takeIf { it.isFinite() && it > 0.0 } ?: 1.0
    val theme = rememberMobileChartTheme()
    val textPx = with(LocalDensity.current) {
        // Text is 10sp times the display scale, never below 8sp. Scale 0.5 gives max(8, 5) = 8sp,
        // and scale 1.5 gives 15sp.
        max(10.0 * 0.8, 10.0 * display.scale.coerceAtLeast(0.01)).sp.toPx()
    }
    val legendItems = data.items.mapIndexed { index, item ->
        ChartLegendItem(item.id, item.label, theme.seriesColor(index))
    }
    Column(modifier.fillMaxSize()) {
        Canvas(Modifier.weight(1f).fillMaxSize()) {
            // Canvases under 48px in either dimension draw nothing.
            if (size.width < 48f || size.height < 48f) return@Canvas
            drawRadialChart(
                chart = chart,
                items = data.items,
                maxValue = maxValue,
                theme = theme,
                textPx = textPx,
                compact = display.compact,
            )
        }
        // A single item never gets a legend.
        if (display.showLegend && chart.legendVisible && legendItems.size > 1) {
            ChartLegend(legendItems, display.scale, display.compact)
        }
    }
}

private fun DrawScope.drawRadialChart(
    chart: MobileChartRuntime,
    items: List<ChartRadialItem>,
    maxValue: Double,
    theme: MobileChartTheme,
    textPx: Float,
    compact: Boolean,
) {
    if (items.isEmpty()) return
    val minSide = min(size.width, size.height)
    val cx = size.width / 2f
    val cy = size.height / 2f
    val center = Offset(cx, cy)
    // Both radii are fractions of half the shorter side. The outer radius is at least 4px, and the
    // inner one is clamped to stay at least 1px inside it.
    val outerRadius = max(minSide / 2f * chart.radialOuterRadius.toFloat(), 4f)
    val innerRadius = (minSide / 2f * chart.radialInnerRadius.toFloat()).coerceIn(0f, outerRadius - 1f)
    val trackWidth = max(outerRadius - innerRadius, 1f)
    // Example: trackWidth 100 with 3 items gives gap max(2, 4) = 4 and automatic bar size (100 -
    // 8) / 3 ≈ 30.7.
    val gap = if (items.size > 1) max(2f, trackWidth * 0.04f) else 0f
    val automaticBarSize = (trackWidth - gap * (items.size - 1)) / items.size.toFloat()
    // A configured bar size is honoured only between 2px and the automatic size, so it can thin
    // the bars but never widen them past what fits in the track.
    val barSize = (chart.radialBarSize?.toFloat() ?: automaticBarSize).coerceAtLeast(2f).coerceAtMost(
        automaticBarSize.coerceAtLeast(2f),
    )
    val startAngle = chart.radialStartAngle.toFloat()
    // Angles are in degrees; drawArc counts 0 at the 3 o'clock position and positive sweeps run
    // clockwise.
    val sweepAngle = (chart.radialEndAngle - chart.radialStartAngle).toFloat()
    // Bars are laid out from the outer edge inward; bars that would cross the inner radius are skipped.
    items.forEachIndexed { index, item ->
        val radius = outerRadius - barSize / 2f - index * (barSize + gap)
        if (radius <= innerRadius) return@forEachIndexed
        // Negative values clamp to an empty sweep, and values above maxValue clamp to the full
        // sweep.
        val fraction = (item.value / maxValue).coerceIn(0.0, 1.0)
        val oval = Rect(center.x - radius, center.y - radius, center.x + radius, center.y + radius)
        // The background track is drawn before the value arc so the value paints over it.
        if (chart.radialBackgroundVisible) {
            drawArc(
                color = theme.grid.copy(alpha = 0.38f),
                startAngle = startAngle,
                sweepAngle = sweepAngle,
                useCenter = false,
                topLeft = oval.topLeft,
                size = oval.size,
                style = Stroke(width = barSize, cap = StrokeCap.Round),
            )
        }
        drawArc(
            color = theme.seriesColor(index),
            startAngle = startAngle,
            sweepAngle = sweepAngle * fraction.toFloat(),
            useCenter = false,
            topLeft = oval.topLeft,
            size = oval.size,
            style = Stroke(width = barSize, cap = StrokeCap.Round),
        )
    }
    // Guide circles are drawn after the bars, so they appear on top of them.
    if (chart.radialLinesVisible) {
        drawRadialGuideLines(center, innerRadius, outerRadius, theme.grid)
    }
    // Only the first item's value is labelled.
    if (chart.radialLabelVisible) {
        drawRadialLabel(
            chart = chart,
            item = items.first(),
            center = center,
            radius = innerRadius,
            maxValue = maxValue,
            color = theme.label,
            secondaryColor = theme.secondaryLabel,
            textPx = textPx,
            compact = compact,
        )
    }
}

private fun DrawScope.drawRadialGuideLines(
    center: Offset,
    innerRadius: Float,
    outerRadius: Float,
    color: Color,
) {
    // Four circles sit at 25%, 50%, 75% and 100% of the track width. The last one lies on the
    // outer radius, and none is drawn at the inner radius.
    repeat(4) { index ->
        val radius = innerRadius + (outerRadius - innerRadius) * ((index + 1).toFloat() / 4f)
        drawCircle(
            color = color.copy(alpha = 0.35f),
            radius = radius,
            center = center,
            style = Stroke(width = 1f),
        )
    }
}

private fun DrawScope.drawRadialLabel(
    chart: MobileChartRuntime,
    item: ChartRadialItem,
    center: Offset,
    radius: Float,
    maxValue: Double,
    color: Color,
    secondaryColor: Color,
    textPx: Float,
    compact: Boolean,
) {
    val labelText = formatRadialValue(item.value)

    val primaryPaint = Paint().apply {
        isAntiAlias = true
        this.color = color.toAndroidArgb()
        textSize = textPx * if (compact) 1.2f else 1.45f
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    val secondaryPaint = Paint().apply {
        isAntiAlias = true
        this.color = secondaryColor.toAndroidArgb()
        textSize = textPx * 0.85f
        textAlign = Paint.Align.CENTER
    }

    // radius here is the caller's inner radius. Unknown positions, and "center", keep the text on
    // the chart's center line.
    val centerY = when (chart.radialLabelPosition) {
        "insideStart" -> center.y - radius * 0.45f
        "insideEnd" -> center.y + radius * 0.45f
        "outside" -> center.y + radius + primaryPaint.textSize
        else -> center.y
    }

    // Shifting the baseline down by 12% of the text size roughly centres the glyphs vertically on
    // centerY.
    drawContext.canvas.nativeCanvas.drawText(
        labelText,
        center.x,
        centerY + primaryPaint.textSize * 0.12f,
        primaryPaint,
    )

    // The item name appears under the value only in non-compact mode with the "center" position.
    if (!compact && chart.radialLabelPosition == "center") {
        drawContext.canvas.nativeCanvas.drawText(
            item.label,
            center.x,
            centerY + primaryPaint.textSize * 0.95f,
            secondaryPaint,
        )
    }
}

private fun formatRadialValue(value: Double): String {
    // Examples: 1,234,567 gives "1.2M", 2,500 gives "2.5K", 150 gives "150", 12.34 gives "12.3"
    // and 3.456 gives "3.46". Locale.US keeps "." as the decimal separator, and negative values
    // take the two-decimal branch.
    return when {
        value >= 1_000_000.0 -> String.format(java.util.Locale.US, "%.1fM", value / 1_000_000.0)
        value >= 1_000.0 -> String.format(java.util.Locale.US, "%.1fK", value / 1_000.0)
        value >= 100.0 -> String.format(java.util.Locale.US, "%.0f", value)
        value >= 10.0 -> String.format(java.util.Locale.US, "%.1f", value)
        else -> String.format(java.util.Locale.US, "%.2f", value)
    }
}

/**
 * Each 0..1 channel is scaled to 0..255, truncated and clamped.
 */
private fun Color.toAndroidArgb(): Int {
    return android.graphics.Color.argb(
        (alpha * 255f).toInt().coerceIn(0, 255),
        (red * 255f).toInt().coerceIn(0, 255),
        (green * 255f).toInt().coerceIn(0, 255),
        (blue * 255f).toInt().coerceIn(0, 255),
    )
}
