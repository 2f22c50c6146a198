/*
 * Draws a category-based chart (line, area, bar, or a per-series mix) from a runtime's categorical
 * points on a Compose Canvas, with an optional legend below it. The composable groups points into
 * series, computes one shared rounded y range and text size, and then, inside the Canvas, builds a
 * geometry that every draw helper shares. The shared x slot comes from categoryX and the y
 * position from valueY, so grid, labels and marks all line up. Drawing order is grid, then axis
 * labels, then series, so the series marks paint on top of the grid lines.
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
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartYField

@Composable
internal fun CartesianChart(
    runtime: MobileChartRuntime,
    type: CartesianChartType,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay(),
) {
    // An empty point list shows the placeholder content and stops before any range or theme work.
    val category = runtime.categoricalPoints()
    if (category.isEmpty()) {
        UnsupportedChartContent("暂无图表数据", modifier)
        return
    }

    // Points are grouped by series key, and each group is matched to a y field by key. A group
    // with no matching field is dropped, and the field's index later picks the series colour, so
    // it matches the legend entry with the same index.
    val seriesList = category
        .groupBy { it.seriesKey }
        .mapNotNull { (key, points) ->
            val fieldIndex = runtime.yFields.indexOfFirst { it.key == key }
            if (fieldIndex < 0) {
                null
            } else {
                CartesianSeries(
                    key = key,
                    label = points.firstOrNull()?.seriesLabel ?: key,
                    points = points,
                    fieldIndex = fieldIndex,
                    seriesType = runtime.yFields[fieldIndex].resolvedSeriesType,
                )
            }
        }
    // This check is reached when points exist but none of their keys match a y field.
    if (seriesList.isEmpty()) {
        UnsupportedChartContent("暂无图表数据", modifier)
        return
    }

    // distinct keeps first-seen order across all points, so this list fixes the left-to-right slot
    // of each category for every series.
    val xLabels = category.map { it.xLabel }.distinct()
    // The range is taken from every point, including those in groups dropped above.
    val values = category.map { it.yValue }
    // Bar and area fills grow from a zero baseline, so zero must lie inside the range for them,
    // and for a composed chart holding any bar or area series.
    val shouldIncludeZero = when (type) {
        CartesianChartType.Bar -> true
        CartesianChartType.Area -> true
        CartesianChartType.Composed -> seriesList.any {
            it.seriesType == ChartSeriesType.Bar || it.seriesType == ChartSeriesType.Area
        }
        else -> false
    }
    val rawRange = calculateChartRange(values, shouldIncludeZero)
    val density = LocalDensity.current
    // Scale is clamped to at least 0.01, and the text size to at least 9 sp. For example, a scale
    // of 0.5 gives 5.5, which is raised to 9 sp.
    val labelTextPx = with(density) { (11.0 * display.scale.coerceAtLeast(0.01)).coerceAtLeast(9.0).sp.toPx() }
    val chartTheme = rememberMobileChartTheme()
    val axisColor = chartTheme.axis
    val gridColor = chartTheme.grid
    val labelColor = chartTheme.secondaryLabel
    val seriesColors = seriesList.map { chartTheme.seriesColor(it.fieldIndex) }
    // The legend lists every y field by index, including fields that have no points.
    val legendItems = runtime.yFields.mapIndexed { index, field ->
        ChartLegendItem(
            key = field.key,
            label = field.label,
            color = chartTheme.seriesColor(index),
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
            // A canvas under 32 px on either side is left blank, since the fixed paddings would
            // leave almost no plot area.
            if (size.width < 32f || size.height < 32f) return@Canvas
            val geometry = createCartesianGeometry(
                width = size.width,
                height = size.height,
                xLabels = xLabels,
                yMin = rawRange.first,
                yMax = rawRange.second,
                labelTextPx = labelTextPx,
                compact = display.compact,
            )

            drawCartesianGrid(
                geometry = geometry,
                axisColor = axisColor,
                gridColor = gridColor,
            )
            drawYAxisLabels(
                geometry = geometry,
                color = labelColor,
                textSizePx = labelTextPx,
            )
            drawXAxisLabels(
                geometry = geometry,
                color = labelColor,
                textSizePx = labelTextPx,
            )

            when (type) {
                CartesianChartType.Line -> drawLineSeries(
                    geometry = geometry,
                    series = seriesList,
                    colors = seriesColors,
                    showDots = runtime.shouldShowDots,
                    curveType = runtime.curveType,
                )
                CartesianChartType.Area -> drawAreaSeries(
                    geometry = geometry,
                    series = seriesList,
                    colors = seriesColors,
                    showDots = runtime.shouldShowDots,
                    curveType = runtime.curveType,
                )
                CartesianChartType.Bar -> drawBarSeries(
                    geometry = geometry,
                    series = seriesList,
                    colors = seriesColors,
                )
                CartesianChartType.Composed -> drawComposedSeries(
                    chart = runtime,
                    geometry = geometry,
                    series = seriesList,
                    theme = chartTheme,
                )
            }
        }
        // The legend appears only when both display and runtime allow it and there are at least
        // two fields.
        if (display.showLegend && runtime.legendVisible && legendItems.size > 1) {
            ChartLegend(
                items = legendItems,
                scale = display.scale,
                compact = display.compact,
            )
        }
    }
}

/**
 * fieldIndex is the position of this series' y field in runtime.yFields, and it is used both for
 * colour and for per-field settings such as dots and scatter radius.
 */
private data class CartesianSeries(
    val key: String,
    val label: String,
    val points: List<ChartCategoricalPoint>,
    val fieldIndex: Int,
    val seriesType: ChartSeriesType,
)

/**
 * gridCount is the number of equal y intervals. Both the grid lines and the y labels use gridCount
 * + 1 evenly spaced positions between yMin and yMax.
 */
private data class CartesianGeometry(
    val plot: Rect,
    val yMin: Double,
    val yMax: Double,
    val xLabels: List<String>,
    val gridCount: Int,
)

/**
 * Returns a padded, rounded (min, max) pair, and falls back to 0..1 for empty or non-finite input.
 * Example: values 3 and 17 with includeZero give 0..17, then 8% padding gives -1.36..18.36, and
 * niceRange rounds this to -5..20.
 */
private fun calculateChartRange(
    values: List<Double>,
    includeZero: Boolean,
): Pair<Double, Double> {
    if (values.isEmpty()) return 0.0 to 1.0
    val rawMin = values.minOrNull() ?: 0.0
    val rawMax = values.maxOrNull() ?: 1.0
    val lowerBound = if (includeZero) min(0.0, rawMin) else rawMin
    val upperBound = if (includeZero) max(0.0, rawMax) else rawMax
    if (!lowerBound.isFinite() || !upperBound.isFinite()) return 0.0 to 1.0
    var yMin = lowerBound
    var yMax = upperBound
    val span = yMax - yMin
    /**
     * A flat series would give a zero span, so it is widened instead. Flat 50s give 45..55, while
     * flat values below 1 in size are widened by ±1.
     */
    if (abs(span) < 0.000001) {
        val magnitude = if (abs(upperBound) < 1.0) 1.0 else abs(upperBound) * 0.1
        yMin -= magnitude
        yMax += magnitude
    } else {
        val padding = span * 0.08
        yMin -= padding
        yMax += padding
    }
    return niceRange(yMin, yMax)
}

/**
 * Snaps both ends outward to multiples of a rounded step of about a quarter of the span. The
 * labels are still spaced span/4 apart, so with -5..20 they read -5, 1.25, 7.5, 13.75 and 20, not
 * multiples of 5.
 */
private fun niceRange(
    minValue: Double,
    maxValue: Double,
): Pair<Double, Double> {
    val span = maxValue - minValue
    if (span <= 0 || !span.isFinite()) return minValue to maxValue
    val step = niceNumber(span / 4.0)
    val low = floor(minValue / step) * step
    val high = ceil(maxValue / step) * step
    return low to high
}

/**
 * Rounds a positive value up to 1, 2, 5 or 10 times a power of ten. Example: 0.37 has exponent -1
 * and fraction 3.7, so it becomes 0.5. Zero, negative or non-finite values give 1.0.
 */
private fun niceNumber(value: Double): Double {
    if (value <= 0 || !value.isFinite()) return 1.0
    val exponent = floor(log10(value))
    val base = 10.0.pow(exponent)
    val fraction = value / base
    val niceFraction = when {
        fraction <= 1 -> 1.0
        fraction <= 2 -> 2.0
        fraction <= 5 -> 5.0
        else -> 10.0
    }
    return niceFraction * base
}

/**
 * The left and bottom paddings grow with text size to fit the y and x labels. For example, compact
 * mode with 30 px text gives a left padding of max(30, 96) = 96.
 */
private fun createCartesianGeometry(
    width: Float,
    height: Float,
    xLabels: List<String>,
    yMin: Double,
    yMax: Double,
    labelTextPx: Float,
    compact: Boolean,
): CartesianGeometry {
    val leftPadding = if (compact) {
        max(30f, labelTextPx * 3.2f)
    } else {
        max(38f, labelTextPx * 3.8f)
    }
    val rightPadding = if (compact) 8f else 12f
    val topPadding = if (compact) 6f else 10f
    val bottomPadding = if (compact) max(22f, labelTextPx * 2.2f) else max(28f, labelTextPx * 2.5f)
    // The right and bottom edges are kept at least 1 px past the left and top edges, so the plot
    // never has zero or negative size on a very small canvas.
    val plot = Rect(
        left = leftPadding,
        top = topPadding,
        right = max(leftPadding + 1f, width - rightPadding),
        bottom = max(topPadding + 1f, height - bottomPadding),
    )
    return CartesianGeometry(
        plot = plot,
        yMin = yMin,
        yMax = yMax,
        xLabels = xLabels,
        gridCount = 4,
    )
}

private fun DrawScope.drawCartesianGrid(
    geometry: CartesianGeometry,
    axisColor: Color,
    gridColor: Color,
) {
    val plot = geometry.plot
    // Index 0 is the bottom line and index gridCount is the top, matching the y labels drawn at
    // the same ratios.
    for (index in 0..geometry.gridCount) {
        val ratio = index.toFloat() / geometry.gridCount.toFloat()
        val y = plot.bottom - (plot.bottom - plot.top) * ratio
        drawLine(
            color = gridColor,
            start = Offset(plot.left, y),
            end = Offset(plot.right, y),
            strokeWidth = 1f,
        )
    }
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

/**
 * Uses the platform Paint and native canvas to draw text, because this DrawScope has no text call
 * here.
 */
private fun DrawScope.drawYAxisLabels(
    geometry: CartesianGeometry,
    color: Color,
    textSizePx: Float,
) {
    val plot = geometry.plot
    val paint = Paint().apply {
        isAntiAlias = true
        this.color = color.toArgb()
        textSize = textSizePx
        // Right alignment at plot.left - 6 ends every label just left of the y axis, whatever its
        // width.
        textAlign = Paint.Align.RIGHT
    }
    for (index in 0..geometry.gridCount) {
        val ratio = index.toDouble() / geometry.gridCount.toDouble()
        // The label value is linear in the same ratio that places the grid line, so each label
        // sits on its grid line.
        val value = geometry.yMin + (geometry.yMax - geometry.yMin) * ratio
        val y = plot.bottom - (plot.bottom - plot.top) * ratio.toFloat()
        drawContext.canvas.nativeCanvas.drawText(
            formatChartValue(value),
            plot.left - 6f,
            y + textSizePx * 0.34f,
            paint,
        )
    }
}

private fun DrawScope.drawXAxisLabels(
    geometry: CartesianGeometry,
    color: Color,
    textSizePx: Float,
) {
    val labels = geometry.xLabels
    if (labels.isEmpty()) return
    val plot = geometry.plot
    val paint = Paint().apply {
        isAntiAlias = true
        this.color = color.toArgb()
        textSize = textSizePx
        textAlign = Paint.Align.CENTER
    }
    // The plot width is divided by a minimum label slot of at least 42 px or four text heights,
    // with at least two labels. Example: 300 px width and 30 px text give 300 / 120 → 2 labels.
    val maxLabels = max(2, ((plot.right - plot.left) / max(42f, textSizePx * 4f)).toInt())
    // This gives the stride between drawn labels. With 10 labels and room for 2, the stride is 5,
    // so indices 0 and 5 are drawn, and also 9 because it is the last index.
    val step = max(1, ceil(labels.size / maxLabels.toDouble()).toInt())
    labels.forEachIndexed { index, label ->
        if (index % step == 0 || index == labels.lastIndex) {
            val x = categoryX(geometry, index)
            // Labels over 12 characters are cut to 11 characters plus an ellipsis, so no drawn
            // label is longer than 12 characters.
            val shortened = if (label.length > 12) label.take(11) + "…" else label
            drawContext.canvas.nativeCanvas.drawText(
                shortened,
                x,
                plot.bottom + textSizePx * 1.5f,
                paint,
            )
        }
    }
}

/**
 * Each series is drawn as a stroked path through its points in x-label order. A series with one
 * point becomes a single circle of radius 4, since a path needs two points.
 */
private fun DrawScope.drawLineSeries(
    geometry: CartesianGeometry,
    series: List<CartesianSeries>,
    colors: List<Color>,
    showDots: Boolean,
    curveType: ChartCurveType,
) {
    // colors is indexed in parallel with series. The modulo only repeats colours if the colour
    // list is shorter.
    series.forEachIndexed { seriesIndex, line ->
        val color = colors[seriesIndex % colors.size]
        val offsets = orderedSeriesOffsets(geometry, line.points)
        if (offsets.isEmpty()) return@forEachIndexed
        if (offsets.size == 1) {
            drawCircle(
                color = color,
                radius = 4f,
                center = offsets.first(),
            )
            return@forEachIndexed
        }
        drawPath(
            path = buildCartesianPath(offsets, curveType),
            color = color,
            style = Stroke(
                width = 2.5f,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
        if (showDots) {
            offsets.forEach { offset ->
                drawCircle(color = color, radius = 3.5f, center = offset)
            }
        }
    }
}

/**
 * The fill is drawn first at 18% alpha, and the stroke then goes over its top edge.
 */
private fun DrawScope.drawAreaSeries(
    geometry: CartesianGeometry,
    series: List<CartesianSeries>,
    colors: List<Color>,
    showDots: Boolean,
    curveType: ChartCurveType,
) {
    // The fill closes at zero, or at the nearer range edge if zero lies outside the range.
    val baselineValue = 0.0.coerceIn(geometry.yMin, geometry.yMax)
    val baselineY = valueY(geometry, baselineValue)
    series.forEachIndexed { seriesIndex, line ->
        val color = colors[seriesIndex % colors.size]
        val offsets = orderedSeriesOffsets(geometry, line.points)
        if (offsets.isEmpty()) return@forEachIndexed
        drawPath(
            path = buildCartesianAreaPath(offsets, baselineY, curveType),
            color = color.copy(alpha = 0.18f),
            style = Fill,
        )
        drawPath(
            path = buildCartesianPath(offsets, curveType),
            color = color,
            style = Stroke(
                width = 2.5f,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
        if (showDots) {
            offsets.forEach { offset ->
                drawCircle(color = color, radius = 3.5f, center = offset)
            }
        }
    }
}

/**
 * Each category slot gives 72% of its width to a group that the series share side by side.
 * Example: a 100 px slot with 3 series gives bars 24 px apart, and each bar is 22 px wide after
 * the 1 px inset on both sides.
 */
private fun DrawScope.drawBarSeries(
    geometry: CartesianGeometry,
    series: List<CartesianSeries>,
    colors: List<Color>,
) {
    val labels = geometry.xLabels
    if (labels.isEmpty() || series.isEmpty()) return
    val plot = geometry.plot
    val categoryWidth = (plot.right - plot.left) / labels.size.toFloat()
    val groupWidth = categoryWidth * 0.72f
    val barWidth = (groupWidth / series.size.toFloat()).coerceAtLeast(1f)
    val baselineY = valueY(geometry, 0.0.coerceIn(geometry.yMin, geometry.yMax))

    series.forEachIndexed { seriesIndex, line ->
        val color = colors[seriesIndex % colors.size]
        val pointByX = line.points.associateBy { it.xLabel }
        labels.forEachIndexed { labelIndex, label ->
            val point = pointByX[label] ?: return@forEachIndexed
            val centerX = categoryX(geometry, labelIndex)
            val left = centerX - groupWidth / 2f + seriesIndex * barWidth
            val y = valueY(geometry, point.yValue)
            // Bars below zero extend downward from the baseline. Taking the min and max of the two
            // y values handles both directions.
            val top = min(baselineY, y)
            val height = max(baselineY, y) - top
            drawRect(
                color = color,
                topLeft = Offset(left + 1f, top),
                size = Size(max(1f, barWidth - 2f), max(1f, height)),
            )
        }
    }
}

/**
 * Groups series by their own type and draws them in a fixed order: area, bar, line, scatter. Later
 * groups paint over earlier ones.
 */
private fun DrawScope.drawComposedSeries(
    chart: MobileChartRuntime,
    geometry: CartesianGeometry,
    series: List<CartesianSeries>,
    theme: MobileChartTheme,
) {
    val areaSeries = series.filter { it.seriesType == ChartSeriesType.Area }
    val barSeries = series.filter { it.seriesType == ChartSeriesType.Bar }
    val lineSeries = series.filter { it.seriesType == ChartSeriesType.Line }
    val scatterSeries = series.filter { it.seriesType == ChartSeriesType.Scatter }

    if (areaSeries.isNotEmpty()) {
        drawAreaSeries(
            geometry = geometry,
            series = areaSeries,
            colors = areaSeries.map { theme.seriesColor(it.fieldIndex) },
            showDots = false,
            curveType = chart.curveType,
        )
    }
    if (barSeries.isNotEmpty()) {
        drawBarSeries(
            geometry = geometry,
            series = barSeries,
            colors = barSeries.map { theme.seriesColor(it.fieldIndex) },
        )
    }
    if (lineSeries.isNotEmpty()) {
        // Each line is drawn alone so that its dots follow its own field's dot flag and not the
        // chart-wide setting.
        lineSeries.forEach { line ->
            drawLineSeries(
                geometry = geometry,
                series = listOf(line),
                colors = listOf(theme.seriesColor(line.fieldIndex)),
                showDots = chart.yFields.getOrNull(line.fieldIndex)?.dot == true,
                curveType = chart.curveType,
            )
        }
    }
    if (scatterSeries.isNotEmpty()) {
        drawCategoricalScatterSeries(
            chart = chart,
            geometry = geometry,
            series = scatterSeries,
            theme = theme,
        )
    }
}

private fun DrawScope.drawCategoricalScatterSeries(
    chart: MobileChartRuntime,
    geometry: CartesianGeometry,
    series: List<CartesianSeries>,
    theme: MobileChartTheme,
) {
    series.forEach { line ->
        val field: MobileChartYField? = chart.yFields.getOrNull(line.fieldIndex)
        val color = theme.seriesColor(line.fieldIndex)
        // Radius is twice a positive stroke width (1.5 → 3.0), or 4.5 when the width is missing or
        // not positive.
        val radius = (field?.strokeWidth?.takeIf { it > 0 }?.times(2.0) ?: 4.5).toFloat()
        orderedSeriesOffsets(geometry, line.points).forEach { offset ->
            drawCircle(
                color = color,
                radius = radius,
                center = offset,
            )
        }
    }
}

/**
 * Maps points onto the shared x-label order and skips labels the series lacks, so a path joins
 * across gaps. When two points share an x label, associateBy keeps the last one.
 */
private fun orderedSeriesOffsets(
    geometry: CartesianGeometry,
    points: List<ChartCategoricalPoint>,
): List<Offset> {
    val pointByX = points.associateBy { it.xLabel }
    return geometry.xLabels.mapIndexedNotNull { index, label ->
        val point = pointByX[label] ?: return@mapIndexedNotNull null
        Offset(categoryX(geometry, index), valueY(geometry, point.yValue))
    }
}

/**
 * Centres index i in the i-th of count equal slots. Example: left 40, width 300 and 3 labels give
 * x = 90, 190 and 290. A single label sits at the plot centre.
 */
private fun categoryX(geometry: CartesianGeometry, index: Int): Float {
    val count = geometry.xLabels.size
    if (count <= 1) return geometry.plot.center.x
    val width = (geometry.plot.right - geometry.plot.left) / count
    return geometry.plot.left + width * (index + 0.5f)
}

/**
 * The ratio is clamped to 0..1, so values outside the range are pinned to the top or bottom edge.
 * A zero or invalid span puts every value at the vertical centre.
 */
private fun valueY(geometry: CartesianGeometry, value: Double): Float {
    val span = geometry.yMax - geometry.yMin
    if (span <= 0 || !span.isFinite()) return geometry.plot.center.y
    val ratio = ((value - geometry.yMin) / span).coerceIn(0.0, 1.0)
    return geometry.plot.bottom - (geometry.plot.bottom - geometry.plot.top) * ratio.toFloat()
}

/**
 * Uses a US locale so the decimal point is always '.', and the precision shrinks as size grows.
 * Example: 1,234,567 gives "1.2M", 42.0 gives "42.0" and 0.5 gives "0.50".
 */
private fun formatChartValue(value: Double): String {
    val absolute = abs(value)
    return when {
        absolute >= 1_000_000_000.0 -> "%.1fB".format(Locale.US, value / 1_000_000_000.0)
        absolute >= 1_000_000.0 -> "%.1fM".format(Locale.US, value / 1_000_000.0)
        absolute >= 1_000.0 -> "%.1fK".format(Locale.US, value / 1_000.0)
        absolute >= 100.0 -> "%.0f".format(Locale.US, value)
        absolute >= 10.0 -> "%.1f".format(Locale.US, value)
        else -> "%.2f".format(Locale.US, value)
    }
}

/**
 * Converts 0..1 float channels to 0..255 ints by truncation, as the Paint colour needs. Example:
 * an alpha of 0.18 gives 45.
 */
private fun Color.toArgb(): Int {
    return android.graphics.Color.argb(
        (alpha * 255f).toInt().coerceIn(0, 255),
        (red * 255f).toInt().coerceIn(0, 255),
        (green * 255f).toInt().coerceIn(0, 255),
        (blue * 255f).toInt().coerceIn(0, 255),
    )
}
