/*
 * Renders a scatter chart on a Compose Canvas. ScatterChart reads the points from the runtime
 * chart and works out padded, rounded ranges for the x and y axes. Inside the canvas it builds a
 * plot rectangle, then draws the grid, the y labels, the x labels and one dot per point, in that
 * order. The range helpers pad the data extent and snap it outward to multiples of a 1-2-5 step,
 * so the gridlines land on readable values. Labels go through the native canvas with an android
 * Paint, which is why Compose colors are converted to ARGB ints.
 */
package top.role.android.ui.chart

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import top.role.android.core.model.chart.MobileChartRuntime
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

@Composable
fun ScatterChart(
    chart: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay(),
) {
    val points = scatterPoints(chart)
    // With no usable points, the unsupported-content message is shown in place of the chart, and
    // nothing below runs.
    if (points.isEmpty()) {
        UnsupportedChartContent("散点图数据格式不适合渲染", modifier = modifier)
        return
    }

    // Both ranges are computed once per composition from all points, so every dot normally lies
    // inside them.
    val xRange = calculateScatterRange(points.map { it.xValue })
    val yRange = calculateScatterRange(points.map { it.yValue })
    val density = LocalDensity.current
    // Scale is floored at 0.01. Label text is at least 8sp, so scale 0.5 gives 5 and becomes 8sp.
    // The dot radius is half the scaled size with a 2.5px minimum, so size 4 at scale 1 gives 2px
    // and becomes 2.5px.
    val scale = display.scale.coerceAtLeast(0.01)
    val labelTextPx = with(density) { (10.0 * scale).coerceAtLeast(8.0).sp.toPx() }
    val dotRadiusPx = ((getScatterDotSize(chart) * scale).toFloat() / 2f).coerceAtLeast(2.5f)
    val theme = rememberMobileChartTheme()
    val axisColor = theme.axis
    val gridColor = theme.grid
    val labelColor = theme.secondaryLabel
    val dotColor = seriesColor(theme, 0)

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Too small to fit axes and labels.
            if (size.width < 32f || size.height < 32f) return@Canvas

            // Geometry is rebuilt on every draw because the plot rectangle depends on the current
            // canvas size.
            val geometry = createScatterGeometry(
                width = size.width,
                height = size.height,
                xMin = xRange.first,
                xMax = xRange.second,
                yMin = yRange.first,
                yMax = yRange.second,
                labelTextPx = labelTextPx,
                compact = display.compact,
            )

            // The grid is drawn first so that labels and dots paint over it.
            drawScatterGrid(geometry, axisColor = axisColor, gridColor = gridColor)
            drawScatterYAxisLabels(geometry, color = labelColor, textSizePx = labelTextPx)
            drawScatterXAxisLabels(geometry, color = labelColor, textSizePx = labelTextPx)

            // All dots share series color 0 and the same radius.
            points.forEach { point ->
                val x = scatterX(geometry, point.xValue)
                val y = scatterY(geometry, point.yValue)
                drawCircle(
                    color = dotColor,
                    radius = dotRadiusPx,
                    center = Offset(x, y),
                )
            }
        }
    }
}

private fun createScatterGeometry(
    width: Float,
    height: Float,
    xMin: Double,
    xMax: Double,
    yMin: Double,
    yMax: Double,
    labelTextPx: Float,
    compact: Boolean,
): ScatterGeometry {
    // Margins grow with the label size. For example, labelTextPx 12 in non-compact mode gives left
    // max(38, 45.6) = 45.6 and bottom max(28, 30) = 30. Right and bottom are kept at least 1px
    // past left and top, so the plot is never inverted on a small canvas.
    val left = if (compact) max(30f, labelTextPx * 3.2f) else max(38f, labelTextPx * 3.8f)
    val right = if (compact) 8f else 12f
    val top = if (compact) 6f else 10f
    val bottom = if (compact) max(22f, labelTextPx * 2.2f) else max(28f, labelTextPx * 2.5f)
    val plot = Rect(
        left = left,
        top = top,
        right = max(left + 1f, width - right),
        bottom = max(top + 1f, height - bottom),
    )
    // gridCount 4 gives five lines and five labels per axis, for indices 0 through 4.
    return ScatterGeometry(
        plot = plot,
        xMin = xMin,
        xMax = xMax,
        yMin = yMin,
        yMax = yMax,
        gridCount = 4,
    )
}

private fun DrawScope.drawScatterGrid(
    geometry: ScatterGeometry,
    axisColor: Color,
    gridColor: Color,
) {
    val plot = geometry.plot
    // One loop draws both the horizontal and the vertical lines from the same fraction, because
    // both axes use the same grid count.
    for (index in 0..geometry.gridCount) {
        val tVertical = index.toFloat() / geometry.gridCount
        val y = plot.bottom - (plot.bottom - plot.top) * tVertical
        drawLine(
            color = gridColor,
            start = Offset(plot.left, y),
            end = Offset(plot.right, y),
            strokeWidth = 1f,
        )
        val x = plot.left + (plot.right - plot.left) * tVertical
        drawLine(
            color = gridColor,
            start = Offset(x, plot.top),
            end = Offset(x, plot.bottom),
            strokeWidth = 1f,
        )
    }

    // The axes are drawn after the grid, so they overlay the leftmost and bottom gridlines.
    drawLine(
        color = axisColor,
        start = Offset(plot.left, plot.top),
        end = Offset(plot.left, plot.bottom),
        strokeWidth = 1f,
    )
    drawLine(
        color = axisColor,
        start = Offset(plot.left, plot.bottom),
        end = Offset(plot.right, plot.bottom),
        strokeWidth = 1f,
    )
}

private fun DrawScope.drawScatterYAxisLabels(
    geometry: ScatterGeometry,
    color: Color,
    textSizePx: Float,
) {
    val paint = Paint().apply {
        isAntiAlias = true
        this.color = color.toArgbInt()
        this.textSize = textSizePx
        textAlign = Paint.Align.RIGHT
    }
    for (index in 0..geometry.gridCount) {
        val t = index.toDouble() / geometry.gridCount
        val value = geometry.yMin + (geometry.yMax - geometry.yMin) * t
        val y = geometry.plot.bottom - (geometry.plot.bottom - geometry.plot.top) * t.toFloat()
        // Right-aligned 6px left of the plot. The 0.34 text-size baseline shift roughly centers
        // each label on its gridline.
        drawContext.canvas.nativeCanvas.drawText(
            formatScatterValue(value),
            geometry.plot.left - 6f,
            y + textSizePx * 0.34f,
            paint,
        )
    }
}

private fun DrawScope.drawScatterXAxisLabels(
    geometry: ScatterGeometry,
    color: Color,
    textSizePx: Float,
) {
    val paint = Paint().apply {
        isAntiAlias = true
        this.color = color.toArgbInt()
        this.textSize = textSizePx
        textAlign = Paint.Align.CENTER
    }
    for (index in 0..geometry.gridCount) {
        val t = index.toDouble() / geometry.gridCount
        val value = geometry.xMin + (geometry.xMax - geometry.xMin) * t
        val x = geometry.plot.left + (geometry.plot.right - geometry.plot.left) * t.toFloat()
        // Each label is centered on its vertical gridline, with its baseline 1.5 text sizes below
        // the plot bottom.
        drawContext.canvas.nativeCanvas.drawText(
            formatScatterValue(value),
            x,
            geometry.plot.bottom + textSizePx * 1.5f,
            paint,
        )
    }
}

private fun scatterX(geometry: ScatterGeometry, value: Double): Float {
    val range = geometry.xMax - geometry.xMin
    // A zero or non-finite range puts every dot at the center. Values outside the range are
    // clamped to the plot edges.
    if (range <= 0.0 || !range.isFinite()) return geometry.plot.center.x
    val t = ((value - geometry.xMin) / range).coerceIn(0.0, 1.0)
    return geometry.plot.left + (geometry.plot.right - geometry.plot.left) * t.toFloat()
}

private fun scatterY(geometry: ScatterGeometry, value: Double): Float {
    val range = geometry.yMax - geometry.yMin
    if (range <= 0.0 || !range.isFinite()) return geometry.plot.center.y
    val t = ((value - geometry.yMin) / range).coerceIn(0.0, 1.0)
    // The y axis is inverted, so t = 1 maps to plot.top and larger values sit higher.
    return geometry.plot.bottom - (geometry.plot.bottom - geometry.plot.top) * t.toFloat()
}

private fun calculateScatterRange(values: List<Double>): Pair<Double, Double> {
    // Empty input, or a NaN or infinite extreme, falls back to 0..1.
    if (values.isEmpty()) return 0.0 to 1.0

    val min = values.minOrNull() ?: 0.0
    val max = values.maxOrNull() ?: 1.0
    if (!min.isFinite() || !max.isFinite()) return 0.0 to 1.0

    val span = max - min
    val paddedMin: Double
    val paddedMax: Double
    // A near-zero span pads by 1 when |max| < 1, otherwise by 10% of |max|. For example, all
    // values at 50 give 45..55. Step niceScatterNumber(2.5) is 5, so the range stays 45..55.
    if (abs(span) < 1e-6) {
        val padding = if (abs(max) < 1.0) 1.0 else abs(max) * 0.1
        paddedMin = min - padding
        paddedMax = max + padding
    } else {
        // Otherwise each side is padded by 8% of the span. For example, 0..100 becomes -8..108,
        // the step is 50, and the result is -50..150, with labels at -50, 0, 50, 100 and 150.
        val padding = span * 0.08
        paddedMin = min - padding
        paddedMax = max + padding
    }

    return niceScatterRange(paddedMin, paddedMax)
}

private fun niceScatterRange(minValue: Double, maxValue: Double): Pair<Double, Double> {
    val range = maxValue - minValue
    if (range <= 0.0 || !range.isFinite()) return minValue to maxValue

    // The step targets four intervals, but outward rounding can add intervals. Labels are placed
    // at quarters of niceMin..niceMax, so they are not always multiples of the step.
    val step = niceScatterNumber(range / 4.0)
    val niceMin = floor(minValue / step) * step
    val niceMax = ceil(maxValue / step) * step
    return niceMin to niceMax
}

// Rounds a step up to 1, 2, 5 or 10 times a power of ten.
private fun niceScatterNumber(value: Double): Double {
    if (value <= 0.0 || !value.isFinite()) return 1.0
    // Example: 29 gives exponent 1, power 10 and fraction 2.9, which rounds up to 5, so the step
    // is 50. The fraction lies in [1, 10) before the rounding.
    val exponent = floor(log10(value))
    val power = 10.0.pow(exponent)
    val fraction = value / power
    val niceFraction = when {
        fraction <= 1.0 -> 1.0
        fraction <= 2.0 -> 2.0
        fraction <= 5.0 -> 5.0
        else -> 10.0
    }
    return niceFraction * power
}

/**
 * Examples: 2.5e9 gives "2.5B", 1500 gives "1.5K", 150 gives "150", 12.34 gives "12.3" and 0.5
 * gives "0.50". Locale.US keeps the decimal separator a dot whatever the device locale is.
 */
private fun formatScatterValue(value: Double): String {
    val absValue = abs(value)
    return when {
        absValue >= 1_000_000_000 -> String.format(Locale.US, "%.1fB", value / 1_000_000_000)
        absValue >= 1_000_000 -> String.format(Locale.US, "%.1fM", value / 1_000_000)
        absValue >= 1_000 -> String.format(Locale.US, "%.1fK", value / 1_000)
        absValue >= 100 -> String.format(Locale.US, "%.0f", value)
        absValue >= 10 -> String.format(Locale.US, "%.1f", value)
        else -> String.format(Locale.US, "%.2f", value)
    }
}

/**
 * Each 0..1 channel is scaled to 0..255, truncated by toInt and clamped, then packed by
 * android.graphics.Color.argb.
 */
private fun Color.toArgbInt(): Int {
    return android.graphics.Color.argb(
        (alpha * 255f).toInt().coerceIn(0, 255),
        (red * 255f).toInt().coerceIn(0, 255),
        (green * 255f).toInt().coerceIn(0, 255),
        (blue * 255f).toInt().coerceIn(0, 255),
    )
}
