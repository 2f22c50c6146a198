/*
 * Draws a radial bar chart in Compose. The runtime's radial model becomes colored items, each with
 * a fill ratio against the model's maximum value, and the styling options are gathered into one
 * RadialAppearance. A Canvas then builds geometry from its measured size and draws grid rings,
 * background tracks, value arcs and a single value label. Each item gets its own concentric track,
 * looked up by its index in the geometry. An empty model shows the empty-state view instead, and a
 * legend follows the canvas only when both the display and the runtime enable it.
 */
package top.role.android.ui.chart.render

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import java.util.Locale
import kotlin.math.abs
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.ui.chart.ChartSizing
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.rememberMobileChartTheme
import top.role.android.ui.chart.resolveColor
import top.role.android.ui.chart.seriesColor
import top.role.android.ui.chart.runtime.ChartRadialItem
import top.role.android.ui.chart.runtime.legendVisible
import top.role.android.ui.chart.runtime.radialBackgroundColor
import top.role.android.ui.chart.runtime.radialBackgroundOpacity
import top.role.android.ui.chart.runtime.radialBackgroundVisible
import top.role.android.ui.chart.runtime.radialBarSize
import top.role.android.ui.chart.runtime.radialEndAngle
import top.role.android.ui.chart.runtime.radialGridColor
import top.role.android.ui.chart.runtime.radialGridStrokeWidth
import top.role.android.ui.chart.runtime.radialInnerRadius
import top.role.android.ui.chart.runtime.radialLabelColor
import top.role.android.ui.chart.runtime.radialLabelPosition
import top.role.android.ui.chart.runtime.radialLabelVisible
import top.role.android.ui.chart.runtime.radialLinesVisible
import top.role.android.ui.chart.runtime.radialOuterRadius
import top.role.android.ui.chart.runtime.radialStartAngle
import top.role.android.ui.chart.runtime.radialModel

@Composable
fun RadialChart(
    runtime: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay.document,
) {
    // The model is rebuilt only when a different runtime instance arrives. Theme, sizing and
    // colors below are recomputed on every composition.
    val model = remember(runtime) { runtime.radialModel() }
    // Returning here skips the theme and sizing work entirely. The empty-state message is shown in
    // place of the chart.
    if (model.isEmpty) {
        ChartEmptyState("暂无图表数据", modifier = modifier, display = display)
        return
    }
    val theme = rememberMobileChartTheme()
    val density = LocalDensity.current
    val sizing = ChartSizing(density = density, display = display)
    // The series color index falls back to the item's position when it has no field index.
    val renderItems = model.items.fold(mutableListOf<RadialRenderItem>()) { items, item ->
        val index = item.fieldIndex ?: items.size
        // The ratio sets the share of the track's sweep that the arc fills. For example, value 30
        // with a maximum of 120 gives 0.25, which is 67.5° of a 270° sweep. Values above the
        // maximum are clamped to a full track, and negative values are clamped to zero.
        items += RadialRenderItem(
            item = item,
            color = theme.seriesColor(index, item.fieldColor),
            ratio = (item.value / model.maximumValue).coerceIn(0.0, 1.0),
        )
        items
    }
    // An unresolved or absent grid color falls back to the theme grid color at 35% of its alpha.
    val gridColor = theme.resolveColor(runtime.radialGridColor)
        ?: theme.grid.multiplyAlpha(0.35f)
    val backgroundColor = theme.resolveColor(runtime.radialBackgroundColor)
        ?: theme.grid
    // An explicit opacity always wins. Otherwise a track drawn with the theme's fallback grid
    // color is faded to 0.38, while a configured background color keeps its full alpha.
    val backgroundOpacity = runtime.radialBackgroundOpacity?.toFloat()
        ?: if (runtime.radialBackgroundColor == null) 0.38f else 1f
    // A configured label color overrides both the value and name colors. Without one, each uses
    // its own theme default.
    val labelColor = theme.resolveColor(runtime.radialLabelColor)
    val valueColor = labelColor ?: theme.label
    val nameColor = labelColor ?: theme.secondaryLabel
    val labelTextSizePx = sizing.textPx(10f, 8f)
    val appearance = RadialAppearance(
        gridVisible = runtime.radialLinesVisible,
        gridColor = gridColor,
        gridStrokeWidthPx = sizing.sizePx(runtime.radialGridStrokeWidth.toFloat()),
        backgroundVisible = runtime.radialBackgroundVisible,
        backgroundColor = backgroundColor.multiplyAlpha(backgroundOpacity),
        labelVisible = runtime.radialLabelVisible,
        labelPosition = runtime.radialLabelPosition,
        valueColor = valueColor,
        nameColor = nameColor,
        labelTextSizePx = labelTextSizePx,
        compact = display.compact,
    )
    // Legend entries reuse the exact colors computed for the arcs, so the legend swatches match
    // the tracks.
    val legendItems = renderItems.map { ChartLegendItem(it.item.id, it.item.label, it.color) }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(sizing.sizeDp(6f, 4f)),
        horizontalAlignment = Alignment.Start,
    ) {
        // The weight gives the canvas whatever height the legend leaves.
        Canvas(modifier = Modifier.weight(1f).fillMaxSize()) {
            // Nothing is drawn when either side is under 48 scaled units.
            if (size.width < sizing.sizePx(48f) || size.height < sizing.sizePx(48f)) return@Canvas
            // A null geometry means no usable layout exists for this size, and the canvas stays
            // blank.
            val geometry = createRadialGeometry(
                width = size.width,
                height = size.height,
                itemCount = renderItems.size,
                innerRadiusRatio = runtime.radialInnerRadius,
                outerRadiusRatio = runtime.radialOuterRadius,
                requestedBarSizePx = runtime.radialBarSize?.let { sizing.sizePx(it.toFloat()) },
                preferredGapPx = sizing.sizePx(2f),
                minimumOuterRadiusPx = sizing.sizePx(4f),
                minimumRadialSpanPx = sizing.sizePx(1f),
                webStartAngle = runtime.radialStartAngle,
                webEndAngle = runtime.radialEndAngle,
            ) ?: return@Canvas
            drawRadialChart(geometry, renderItems, appearance)
        }
        if (display.showLegend && runtime.legendVisible && legendItems.isNotEmpty()) {
            ChartLegend(
                items = legendItems,
                display = display,
            )
        }
    }
}

/**
 * The draw order sets the layering. Grid rings go first, then each track's background beneath its
 * value arc, and the label goes last on top.
 */
private fun DrawScope.drawRadialChart(
    geometry: RadialGeometry,
    items: List<RadialRenderItem>,
    appearance: RadialAppearance,
) {
    if (appearance.gridVisible && appearance.gridStrokeWidthPx > 0f) {
        drawRadialGrid(geometry, appearance)
    }
    items.forEachIndexed { index, item ->
        val radius = geometry.trackRadius(index)
        // Tracks whose computed radius is not positive are skipped, along with their background.
        if (radius <= 0f) return@forEachIndexed
        if (appearance.backgroundVisible) {
            drawRadialArc(
                center = geometry.center,
                radius = radius,
                color = appearance.backgroundColor,
                startAngle = geometry.startAngle,
                sweepAngle = geometry.sweepAngle,
                strokeWidth = geometry.barSize,
                cap = StrokeCap.Round,
            )
        }
        // An item with a zero ratio still shows its background track but gets no value arc.
        if (item.ratio > 0.0) {
            drawRadialArc(
                center = geometry.center,
                radius = radius,
                color = item.color,
                startAngle = geometry.startAngle,
                sweepAngle = item.ratio.toFloat() * geometry.sweepAngle,
                strokeWidth = geometry.barSize,
                cap = StrokeCap.Round,
            )
        }
    }
    if (appearance.labelVisible) {
        // Only the first item's value is labeled, even when several tracks are drawn.
        items.firstOrNull()?.let { drawRadialLabel(geometry, it.item, appearance) }
    }
}

private fun DrawScope.drawRadialGrid(
    geometry: RadialGeometry,
    appearance: RadialAppearance,
) {
    val ringCount = 4.coerceAtLeast(1)
    for (ring in 1..ringCount) {
        val fraction = ring.toFloat() / ringCount
        // Rings sit at 1/4, 2/4, 3/4 and 4/4 of the radial span outward from the inner radius. No
        // ring is drawn at the inner radius itself.
        val radius = geometry.innerRadius + geometry.radialSpan * fraction
        drawRadialArc(
            center = geometry.center,
            radius = radius,
            color = appearance.gridColor,
            startAngle = geometry.startAngle,
            sweepAngle = geometry.sweepAngle,
            strokeWidth = appearance.gridStrokeWidthPx,
            cap = StrokeCap.Butt,
        )
    }
}

private fun DrawScope.drawRadialArc(
    center: Offset,
    radius: Float,
    color: Color,
    startAngle: Float,
    sweepAngle: Float,
    strokeWidth: Float,
    cap: StrokeCap,
) {
    // Non-finite or degenerate input draws nothing instead of passing bad values to the canvas.
    if (!radius.isFinite() || !strokeWidth.isFinite() || !startAngle.isFinite() || !sweepAngle.isFinite()) return
    if (radius <= 0f || strokeWidth <= 0f || abs(sweepAngle) <= 0.000001f) return
    // A sweep within a hair of 360° is drawn as a stroked circle. The cap is ignored here because
    // a closed ring has no ends.
    if (abs(sweepAngle) >= 359.9999f) {
        drawCircle(color = color, radius = radius, center = center, style = Stroke(width = strokeWidth))
        return
    }
    // A negative sweep is turned into an equivalent positive one. For example, start 90 with sweep
    // −60 becomes start 30 with sweep 60.
    val normalizedStart = if (sweepAngle < 0f) startAngle + sweepAngle else startAngle
    drawArc(
        color = color,
        startAngle = normalizedStart,
        sweepAngle = abs(sweepAngle),
        useCenter = false,
        topLeft = Offset(center.x - radius, center.y - radius),
        size = Size(radius * 2f, radius * 2f),
        style = Stroke(width = strokeWidth, cap = cap),
    )
}

private fun DrawScope.drawRadialLabel(
    geometry: RadialGeometry,
    item: ChartRadialItem,
    appearance: RadialAppearance,
) {
    val center = geometry.center
    val innerRadius = geometry.innerRadius
    val baseSize = appearance.labelTextSizePx
    // The value text is 1.45× the base size, or 1.2× in compact mode. The name is 0.85× the base
    // size.
    val valueSize = baseSize * if (appearance.compact) 1.2f else 1.45f
    val nameSize = baseSize * 0.85f
    val valuePaint = createTextPaint(valueSize, appearance.valueColor).apply {
        isFakeBoldText = true
    }
    val namePaint = createTextPaint(nameSize, appearance.nameColor)
    // Inside positions move the baseline 45% of the inner radius above or below the center.
    // "outside" drops it past the inner radius by one value-text height. Any other string centers
    // it.
    val baseline = when (appearance.labelPosition) {
        "insideStart" -> center.y - innerRadius * 0.45f
        "insideEnd" -> center.y + innerRadius * 0.45f
        "outside" -> center.y + innerRadius + valueSize
        else -> center.y
    }
    drawContext.canvas.nativeCanvas.apply {
        drawText(formatRadialValue(item.value), center.x, valuePaint.centeredBaseline(baseline), valuePaint)
        // The item name is added under the value only for the exact "center" position outside
        // compact mode, placed 0.95 of the value size lower.
        if (!appearance.compact && appearance.labelPosition == "center") {
            drawText(
                item.label,
                center.x,
                namePaint.centeredBaseline(baseline + valueSize * 0.95f),
                namePaint,
            )
        }
    }
}

/**
 * Values are abbreviated by magnitude. For example, 1234567 becomes "1.2M", 1500 becomes "1.5K",
 * 250 becomes "250", 12.34 becomes "12.3" and 3.14159 becomes "3.14". Negative values always take
 * the two-decimal branch, and Locale.US keeps the decimal point a period.
 */
private fun formatRadialValue(value: Double): String = when {
    value >= 1_000_000 -> String.format(Locale.US, "%.1fM", value / 1_000_000)
    value >= 1_000 -> String.format(Locale.US, "%.1fK", value / 1_000)
    value >= 100 -> String.format(Locale.US, "%.0f", value)
    value >= 10 -> String.format(Locale.US, "%.1f", value)
    else -> String.format(Locale.US, "%.2f", value)
}

/**
 * Opacity scales the existing alpha rather than replacing it. For example, alpha 0.8 at opacity
 * 0.5 gives 0.4, and the result is clamped to 0..1.
 */
private fun Color.multiplyAlpha(opacity: Float): Color =
    copy(alpha = (alpha * opacity).coerceIn(0f, 1f))
