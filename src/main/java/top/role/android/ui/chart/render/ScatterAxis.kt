/*
 * Lays out and draws the axes of a scatter chart on a Compose canvas. resolveScatterAxisStyle
 * turns chart options and theme into a ScatterAxisStyle. createScatterGeometry uses that style to
 * measure tick labels and titles, reserves margins for them, and returns the plot rectangle with
 * both ranges. The grid and axis drawing functions then place lines, labels and titles from that
 * geometry. The same style must be passed to geometry and drawing, because the reserved margins
 * depend on the same text sizes, visibility flags and positions that the drawing uses.
 */
package top.role.android.ui.chart.render

import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import java.util.Locale
import kotlin.math.abs
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.ui.chart.MobileChartTheme
import top.role.android.ui.chart.runtime.ScatterModel
import top.role.android.ui.chart.runtime.optionString

/**
 * Each axis reads its tick style from its tick section, and its position and unit from its axis
 * section. Any position other than "top" or "right" leaves the axis at the bottom or left. A
 * missing unit becomes an empty string, so labels get no suffix.
 */
internal fun resolveScatterAxisStyle(
    chart: MobileChartRuntime,
    theme: MobileChartTheme,
    textPx: (Float) -> Float,
    sizePx: (Float) -> Float,
): ScatterAxisStyle {
    // Each pair holds the axis section name first and the tick section name second.
    val xAxis = "xAxis" to "xTick"
    val yAxis = "yAxis" to "yTick"
    return ScatterAxisStyle(
        xTick = resolveChartTickStyle(
            chart = chart,
            theme = theme,
            group = xAxis.first,
            key = xAxis.second,
            textPx = textPx,
            sizePx = sizePx,
        ),
        yTick = resolveChartTickStyle(
            chart = chart,
            theme = theme,
            group = yAxis.first,
            key = yAxis.second,
            textPx = textPx,
            sizePx = sizePx,
        ),
        grid = resolveChartGridStyle(
            chart = chart,
            theme = theme,
            sizePx = sizePx,
            horizontalDefault = true,
            verticalDefault = true,
        ),
        xAtTop = chart.optionString(xAxis.first, "position") == "top",
        yAtRight = chart.optionString(yAxis.first, "position") == "right",
        xUnit = chart.optionString(xAxis.first, "xUnit").orEmpty(),
        yUnit = chart.optionString(yAxis.first, "yUnit").orEmpty(),
        titleTextSizePx = textPx(11f),
        titleColor = theme.secondaryLabel,
        labelGapPx = sizePx(6f),
        outerPaddingPx = sizePx(8f),
    )
}

/**
 * Each side's margin is the larger of two needs, plus outer padding. One need is half of an edge x
 * label, because x labels are centred on ticks that can sit on the plot's edges. The other is the
 * axis inset on that side. Example: first x label 40 wide, y inset 30, padding 8 gives left =
 * max(20, 30) + 8 = 38.
 */
internal fun createScatterGeometry(
    width: Float,
    height: Float,
    model: ScatterModel,
    style: ScatterAxisStyle,
): ScatterGeometry? {
    val xLabelPaint = createTextPaint(style.xTick.textSizePx, style.xTick.textColor)
    val yLabelPaint = createTextPaint(style.yTick.textSizePx, style.yTick.textColor)
    val titlePaint = createTextPaint(style.titleTextSizePx, style.titleColor)
    val xRange = model.xRange
    val yRange = model.yRange
    val xLabelHeight = if (style.xTick.visible) xLabelPaint.textHeight() else 0f
    // Uses the widest of all y labels, since they sit beside the axis and any one may be the
    // widest.
    val yLabelWidth = if (style.yTick.visible) {
        yRange.ticks.maxOfOrNull { value ->
            yLabelPaint.measureText(formatScatterAxisValue(value, yRange.step, style.yUnit))
        } ?: 0f
    } else {
        0f
    }
    // Only the first and last x labels are measured, because only they can overhang the left and
    // right plot edges.
    val firstXLabelWidth = if (style.xTick.visible) {
        xRange.ticks.firstOrNull()?.let { value ->
            xLabelPaint.measureText(formatScatterAxisValue(value, xRange.step, style.xUnit))
        } ?: 0f
    } else {
        0f
    }
    val lastXLabelWidth = if (style.xTick.visible) {
        xRange.ticks.lastOrNull()?.let { value ->
            xLabelPaint.measureText(formatScatterAxisValue(value, xRange.step, style.xUnit))
        } ?: 0f
    } else {
        0f
    }

    val labelGap = style.labelGapPx
    val outerPadding = style.outerPaddingPx
    // An axis inset is the tick length, plus the gap, plus the label extent away from the plot:
    // height for x labels, width for y labels.
    val xLabelOffset = if (style.xTick.visible) style.xTick.tickLengthPx + labelGap + xLabelHeight else 0f
    val yLabelOffset = if (style.yTick.visible) style.yTick.tickLengthPx + labelGap + yLabelWidth else 0f
    // A title reserves one text height plus a gap, and only when it is non-blank. This matches the
    // condition in drawScatterAxisTitles.
    val xTitleOffset = if (model.xAxisTitle.isBlank()) 0f else titlePaint.textHeight() + labelGap
    val yTitleOffset = if (model.yAxisTitle.isBlank()) 0f else titlePaint.textHeight() + labelGap
    val xAxisInset = xLabelOffset + xTitleOffset
    val yAxisInset = yLabelOffset + yTitleOffset
    // Y labels are centred vertically on their ticks, so the top and bottom labels overhang the
    // plot by half a text height.
    val yLabelHalfHeight = if (style.yTick.visible) yLabelPaint.textHeight() / 2f else 0f

    val left = maxOf(
        firstXLabelWidth / 2f,
        if (style.yAtRight) 0f else yAxisInset,
    ) + outerPadding
    val right = width - (maxOf(
        lastXLabelWidth / 2f,
        if (style.yAtRight) yAxisInset else 0f,
    ) + outerPadding)
    val top = maxOf(
        yLabelHalfHeight,
        if (style.xAtTop) xAxisInset else 0f,
    ) + outerPadding
    val bottom = height - (maxOf(
        yLabelHalfHeight,
        if (style.xAtTop) 0f else xAxisInset,
    ) + outerPadding)
    // Returns null when a bound is not finite or the insets use up the whole width or height. In
    // that case there is no plot area to draw into.
    if (!left.isFinite() || !top.isFinite() || !right.isFinite() || !bottom.isFinite() || right <= left || bottom <= top) {
        return null
    }
    return ScatterGeometry(Rect(left, top, right, bottom), xRange, yRange)
}

internal fun DrawScope.drawScatterGrid(
    geometry: ScatterGeometry,
    style: ScatterAxisStyle,
) {
    val plot = geometry.plot
    val grid = style.grid
    // A grid width of zero or less turns off grid lines in both directions, whatever the
    // visibility flags say.
    if (grid.widthPx <= 0f) return
    if (grid.horizontalVisible) {
        for (value in geometry.yRange.ticks) {
            val y = geometry.valueY(value)
            drawLine(
                color = grid.color,
                start = Offset(plot.left, y),
                end = Offset(plot.right, y),
                strokeWidth = grid.widthPx,
                pathEffect = grid.pathEffect,
            )
        }
    }
    if (grid.verticalVisible) {
        for (value in geometry.xRange.ticks) {
            val x = geometry.valueX(value)
            drawLine(
                color = grid.color,
                start = Offset(x, plot.top),
                end = Offset(x, plot.bottom),
                strokeWidth = grid.widthPx,
                pathEffect = grid.pathEffect,
            )
        }
    }
}

internal fun DrawScope.drawScatterAxes(
    geometry: ScatterGeometry,
    model: ScatterModel,
    style: ScatterAxisStyle,
) {
    drawScatterXAxis(geometry, style)
    drawScatterYAxis(geometry, style)
    drawScatterAxisTitles(geometry, model, style)
}

private fun DrawScope.drawScatterXAxis(
    geometry: ScatterGeometry,
    style: ScatterAxisStyle,
) {
    if (!style.xTick.visible) return
    val plot = geometry.plot
    val y = if (style.xAtTop) plot.top else plot.bottom
    // The sign moves ticks and labels away from the plot: downward for a bottom axis, upward for a
    // top axis.
    val direction = if (style.xAtTop) -1f else 1f
    val labelPaint = createTextPaint(style.xTick.textSizePx, style.xTick.textColor)
    // This is the vertical centre of the label row, which centeredBaseline converts into a text
    // baseline.
    val labelBaselineY = y + direction * (style.xTick.tickLengthPx + style.labelGapPx + labelPaint.textHeight() / 2f)
    // Tracks the right edge of the last drawn label. Starting at negative infinity means the first
    // label is always drawn.
    var previousLabelEnd = Float.NEGATIVE_INFINITY

    geometry.xRange.ticks.forEach { value ->
        val x = geometry.valueX(value)
        if (style.xTick.tickWidthPx > 0f) {
            drawLine(
                color = style.xTick.tickColor,
                start = Offset(x, y),
                end = Offset(x, y + direction * style.xTick.tickLengthPx),
                strokeWidth = style.xTick.tickWidthPx,
            )
        }
        val label = formatScatterAxisValue(value, geometry.xRange.step, style.xUnit)
        val labelWidth = labelPaint.measureText(label)
        // Skip labels that would overlap the previously drawn one.
        if (x - labelWidth / 2f < previousLabelEnd + style.labelGapPx) return@forEach
        drawContext.canvas.nativeCanvas.drawText(
            label,
            x,
            labelPaint.centeredBaseline(labelBaselineY),
            labelPaint,
        )
        previousLabelEnd = x + labelWidth / 2f
    }
}

private fun DrawScope.drawScatterYAxis(
    geometry: ScatterGeometry,
    style: ScatterAxisStyle,
) {
    if (!style.yTick.visible) return
    val plot = geometry.plot
    val x = if (style.yAtRight) plot.right else plot.left
    val direction = if (style.yAtRight) 1f else -1f
    // Text is right-aligned for a left axis, so it ends at labelTextX next to the tick. It is
    // left-aligned for a right axis.
    val labelPaint = createTextPaint(
        style.yTick.textSizePx,
        style.yTick.textColor,
        if (style.yAtRight) Paint.Align.LEFT else Paint.Align.RIGHT,
    )
    val labelTextX = x + direction * (style.yTick.tickLengthPx + style.labelGapPx)
    val labelHeight = labelPaint.textHeight()
    // Holds the y of the last drawn label. Starting at positive infinity means the first label is
    // always drawn.
    var previousLabelEnd = Float.POSITIVE_INFINITY

    geometry.yRange.ticks.forEach { value ->
        val y = geometry.valueY(value)
        if (style.yTick.tickWidthPx > 0f) {
            drawLine(
                color = style.yTick.tickColor,
                start = Offset(x, y),
                end = Offset(x + direction * style.yTick.tickLengthPx, y),
                strokeWidth = style.yTick.tickWidthPx,
            )
        }
        // Example: label height 14, gap 6, previous label at y 200. A tick at y 185 is only 15
        // away, which is less than 20, so its label is skipped. Its tick mark still shows.
        if (previousLabelEnd - y < labelHeight + style.labelGapPx) return@forEach
        drawContext.canvas.nativeCanvas.drawText(
            formatScatterAxisValue(value, geometry.yRange.step, style.yUnit),
            labelTextX,
            labelPaint.centeredBaseline(y),
            labelPaint,
        )
        previousLabelEnd = y
    }
}

private fun DrawScope.drawScatterAxisTitles(
    geometry: ScatterGeometry,
    model: ScatterModel,
    style: ScatterAxisStyle,
) {
    val canvas = drawContext.canvas.nativeCanvas
    val titlePaint = createTextPaint(style.titleTextSizePx, style.titleColor)
    // Titles are placed inside the outer padding against the canvas edge, not against the plot.
    // Each is centred on the plot's middle along its own axis.
    val titleHalfHeight = titlePaint.textHeight() / 2f
    val outerPadding = style.outerPaddingPx

    if (model.xAxisTitle.isNotBlank()) {
        val y = if (style.xAtTop) {
            outerPadding + titleHalfHeight
        } else {
            size.height - outerPadding - titleHalfHeight
        }
        canvas.drawText(
            model.xAxisTitle,
            geometry.plot.center.x,
            titlePaint.centeredBaseline(y),
            titlePaint,
        )
    }

    if (model.yAxisTitle.isNotBlank()) {
        val x = if (style.yAtRight) {
            size.width - outerPadding - titleHalfHeight
        } else {
            outerPadding + titleHalfHeight
        }
        val y = geometry.plot.center.y
        // Rotates about the title's own anchor point. At -90 the left title reads bottom to top,
        // and at 90 the right title reads top to bottom.
        val rotation = if (style.yAtRight) 90f else -90f
        // Restoring in finally keeps the rotation from affecting later drawing, even if drawText
        // throws.
        canvas.save()
        try {
            canvas.rotate(rotation, x, y)
            canvas.drawText(
                model.yAxisTitle,
                x,
                titlePaint.centeredBaseline(y),
                titlePaint,
            )
        } finally {
            canvas.restore()
        }
    }
}

/**
 * Very fine steps, or steps small compared with the value, go to formatCartesianValue. Otherwise
 * the compact one-decimal forms could give neighbouring ticks the same label. Example: value 1500
 * with step 10, and 10 < 150, so it is passed on. Value 2500 with step 500 gives "2.5K".
 */
internal fun formatScatterAxisValue(value: Double, step: Double, unit: String = ""): String {
    // A non-finite value gives an empty label with no unit.
    if (!value.isFinite()) return ""
    val absolute = abs(value)
    if (step < 0.01 || (absolute >= 1000.0 && step < absolute / 10.0) ||
        (step < 1.0 && absolute >= 10.0)
    ) {
        return formatCartesianValue(value, unit)
    }
    val label = when {
        absolute >= 1_000_000_000.0 -> String.format(Locale.US, "%.1fB", value / 1_000_000_000.0)
        absolute >= 1_000_000.0 -> String.format(Locale.US, "%.1fM", value / 1_000_000.0)
        absolute >= 1_000.0 -> String.format(Locale.US, "%.1fK", value / 1_000.0)
        // Example: 42 with step 5 gives "42.0", 0.5 with step 0.25 gives "0.50", and 250 with step
        // 50 gives "250".
        absolute >= 100.0 -> String.format(Locale.US, "%.0f", value)
        absolute >= 10.0 -> String.format(Locale.US, "%.1f", value)
        else -> String.format(Locale.US, "%.2f", value)
    }
    return label + unit
}
