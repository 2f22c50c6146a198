/*
 * Resolves axis, tick and grid styling for cartesian charts from chart option groups and the
 * theme, measures how much margin the tick labels and titles need, and then paints grid lines,
 * ticks, labels and axis titles. A CartesianAxisStyle is built once by resolveCartesianAxisStyle
 * and shared by measureCartesianInsets and the two DrawScope entry points, so measuring and
 * drawing use the same fonts, gaps and formatted text. Density scaling is supplied by the caller
 * through the textPx and sizePx lambdas, and all text goes through the native canvas with Android
 * Paint objects.
 */
package top.role.android.ui.chart.render

import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import java.math.BigDecimal
import java.math.MathContext
import kotlin.math.ceil
import kotlin.math.max
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.ui.chart.MobileChartTheme
import top.role.android.ui.chart.resolveColor
import top.role.android.ui.chart.runtime.CartesianAxisSide
import top.role.android.ui.chart.runtime.CartesianModel
import top.role.android.ui.chart.runtime.chartBooleanValue
import top.role.android.ui.chart.runtime.chartDoubleValue
import top.role.android.ui.chart.runtime.chartObject
import top.role.android.ui.chart.runtime.chartStringValue
import top.role.android.ui.chart.runtime.xAxisDisplayName
import top.role.android.ui.chart.runtime.yAxisDisplayName
import top.role.android.ui.chart.runtime.optionBoolean
import top.role.android.ui.chart.runtime.optionDouble
import top.role.android.ui.chart.runtime.optionObject
import top.role.android.ui.chart.runtime.optionString

/**
 * Tick styles come from the "xAxis", "yAxis" and "rightYAxis" option groups, and missing units
 * become empty strings. Title size, label gap and outer padding are fixed base values (11, 6 and
 * 8) that pass through textPx or sizePx.
 */
internal fun resolveCartesianAxisStyle(
  chart: MobileChartRuntime,
  theme: MobileChartTheme,
  textPx: Float.() -> Float,
  sizePx: Float.() -> Float,
): CartesianAxisStyle {
  // Both y axes read the same "yTick" key but from different groups, so only the group tells left
  // and right apart.
  fun resolveTick(group: String, key: String) =
    resolveChartTickStyle(chart, theme, group, key, textPx, sizePx)

  val grid = resolveChartGridStyle(chart, theme, sizePx)
  return CartesianAxisStyle(
    xTick = resolveTick("xAxis", "xTick"),
    leftTick = resolveTick("yAxis", "yTick"),
    rightTick = resolveTick("rightYAxis", "yTick"),
    leftUnit = chart.optionString("yAxis", "yUnit").orEmpty(),
    rightUnit = chart.optionString("rightYAxis", "yUnit").orEmpty(),
    xTitle = chart.xAxisDisplayName,
    // The left title is only shown when a single series is plotted on the left axis.
    leftTitle = if (chart.yFields.size == 1 && chart.yFields.first().axis != "right") {
      chart.yAxisDisplayName
    } else {
      null
    },
    titleTextSizePx = 11f.textPx(),
    titleColor = theme.secondaryLabel,
    axisColor = theme.axis,
    grid = grid,
    labelGapPx = 6f.sizePx(),
    outerPaddingPx = 8f.sizePx(),
  )
}

/**
 * Each missing field falls back to a default: visible true, theme secondaryLabel for text, theme
 * axis for the tick colour, and a fixed base tick length of 4.
 */
internal fun resolveChartTickStyle(
  chart: MobileChartRuntime,
  theme: MobileChartTheme,
  group: String,
  key: String,
  textPx: Float.() -> Float,
  sizePx: Float.() -> Float,
): CartesianTickStyle {
  val option = chart.optionObject(group)?.get(key)?.chartObject()
  // A zero, negative or missing fontSize becomes 10 before clamping, so 4 becomes 8, 40 becomes 32
  // and 0 becomes 10.
  val fontSize = option?.get("fontSize")?.chartDoubleValue()?.takeIf { it > 0.0 } ?: 10.0
  val fontSizeValue = fontSize.coerceIn(8.0, 32.0).toFloat()
  // The width is clamped to 0..8 before scaling, and a width of 0 keeps the labels but skips the
  // tick marks when drawing.
  val strokeWidth = option?.get("width")?.chartDoubleValue() ?: 1.0
  val visible = option?.get("show")?.chartBooleanValue() ?: true
  return CartesianTickStyle(
    visible = visible,
    textSizePx = fontSizeValue.textPx(),
    textColor = theme.resolveColor(option?.get("fontColor")?.chartStringValue())
      ?: theme.secondaryLabel,
    tickColor = theme.resolveColor(option?.get("color")?.chartStringValue()) ?: theme.axis,
    tickWidthPx = strokeWidth.coerceIn(0.0, 8.0).toFloat().sizePx(),
    tickLengthPx = 4f.sizePx(),
  )
}

/**
 * Horizontal lines default to on and vertical lines to off unless the caller overrides the
 * defaults. A width of 0 makes drawCartesianGrid draw nothing.
 */
internal fun resolveChartGridStyle(
  chart: MobileChartRuntime,
  theme: MobileChartTheme,
  sizePx: Float.() -> Float,
  horizontalDefault: Boolean = true,
  verticalDefault: Boolean = false,
): CartesianGridStyle {
  val widthDp = chart.optionDouble("gridOptions", "width") ?: 0.5
  return CartesianGridStyle(
    horizontalVisible = chart.optionBoolean("gridOptions", "showHorizontal") ?: horizontalDefault,
    verticalVisible = chart.optionBoolean("gridOptions", "showVertical") ?: verticalDefault,
    color = theme.resolveColor(chart.optionString("gridOptions", "color")) ?: theme.grid,
    widthPx = widthDp.coerceIn(0.0, 8.0).toFloat().sizePx(),
    pathEffect = chartDashEffect(chart.optionString("gridOptions", "dasharray"), sizePx),
  )
}

/**
 * Tokens are split on commas or whitespace, and any that fail to parse, are not finite or are not
 * positive are dropped. Scaling is checked again because sizePx could produce a bad value. For
 * example "4, 2" gives [4, 2], while "4 2 1" gives [4, 2, 1, 4, 2, 1]. A null result means solid
 * lines.
 */
internal fun chartDashEffect(raw: String?, sizePx: Float.() -> Float): PathEffect? {
  val values = raw
    ?.split(Regex("[,\\s]+"))
    ?.mapNotNull { it.toFloatOrNull() }
    ?.filter { it.isFinite() && it > 0f }
    ?.map { it.sizePx() }
    ?.filter { it.isFinite() && it > 0f }
    .orEmpty()
  if (values.isEmpty()) return null
  // Odd-length patterns are repeated so that on/off intervals always pair up.
  val intervals = if (values.size % 2 == 0) values else values + values
  return PathEffect.dashPathEffect(intervals.toFloatArray(), 0f)
}

/**
 * Non-finite values give an empty string with no unit. Zero is handled directly as "0" plus the
 * unit. Other values are rounded to 12 significant digits and stripped of trailing zeros, so 0.1 +
 * 0.2 shows as "0.3". Magnitudes from 1e-6 up to 1e12 are printed plainly, so 100.0 gives "100"
 * rather than "1E+2". Values outside that range use scientific form, so 1.5e13 gives "1.5E+13".
 */
internal fun formatCartesianValue(value: Double, unit: String = ""): String {
  if (!value.isFinite()) return ""
  if (value == 0.0) return "0$unit"
  val decimal = BigDecimal.valueOf(value).round(MathContext(12)).stripTrailingZeros()
  val absolute = kotlin.math.abs(value)
  val plain = if (absolute >= 1e-6 && absolute < 1e12) decimal.toPlainString() else decimal.toString()
  return plain + unit
}

/**
 * Every call creates a new anti-aliased Paint, converts the Compose colour to an ARGB int and
 * centres text by default.
 */
internal fun createTextPaint(
  sizePx: Float,
  color: Color,
  align: Paint.Align = Paint.Align.CENTER,
): Paint {
  return Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textSize = sizePx
    this.color = color.toArgb()
    textAlign = align
  }
}

/**
 * The ascent is negative, so descent minus ascent is the full line height.
 */
internal fun Paint.textHeight(): Float {
  return fontMetrics.descent - fontMetrics.ascent
}

/**
 * The baseline is chosen so the text's vertical centre lands on centerY. For example, with ascent
 * -10 and descent 3 the baseline is centerY + 3.5.
 */
internal fun Paint.centeredBaseline(centerY: Float): Float {
  return centerY - (fontMetrics.ascent + fontMetrics.descent) / 2f
}

/**
 * Each y side's label width is the widest formatted tick label, using the same formatting as
 * drawing. Hidden axes contribute zero width, height and tick length, and the right side counts
 * only when the model has a right axis. Title heights include the label gap.
 */
internal fun measureCartesianInsets(
  width: Float,
  height: Float,
  model: CartesianModel,
  style: CartesianAxisStyle,
): CartesianInsets {
  val leftPaint = createTextPaint(style.leftTick.textSizePx, style.leftTick.textColor)
  val rightPaint = createTextPaint(style.rightTick.textSizePx, style.rightTick.textColor)
  val xPaint = createTextPaint(style.xTick.textSizePx, style.xTick.textColor)
  val titlePaint = createTextPaint(style.titleTextSizePx, style.titleColor)
  val leftWidth =
    if (style.leftTick.visible) {
      // maxOfOrNull yields null when there are no ticks, which becomes a width of 0.
      model.leftYRange.ticks.maxOfOrNull {
        leftPaint.measureText(formatCartesianValue(it, style.leftUnit))
      } ?: 0f
    } else {
      0f
    }
  val rightWidth =
    if (model.hasRightAxis && style.rightTick.visible) {
      model.rightYRange?.ticks?.maxOfOrNull {
        rightPaint.measureText(formatCartesianValue(it, style.rightUnit))
      } ?: 0f
    } else {
      0f
    }
  return calculateCartesianInsets(
    width = width,
    height = height,
    leftLabelWidth = leftWidth,
    rightLabelWidth = rightWidth,
    leftLabelHeight = if (style.leftTick.visible) leftPaint.textHeight() else 0f,
    rightLabelHeight = if (model.hasRightAxis && style.rightTick.visible) rightPaint.textHeight() else 0f,
    xLabelHeight = if (style.xTick.visible) xPaint.textHeight() else 0f,
    xTitleHeight = if (style.xTitle.isNotBlank()) titlePaint.textHeight() + style.labelGapPx else 0f,
    leftTitleWidth = if (style.leftTitle?.isNotBlank() == true) titlePaint.textHeight() + style.labelGapPx else 0f,
    leftTickLength = if (style.leftTick.visible) style.leftTick.tickLengthPx else 0f,
    rightTickLength = if (model.hasRightAxis && style.rightTick.visible) style.rightTick.tickLengthPx else 0f,
    xTickLength = if (style.xTick.visible) style.xTick.tickLengthPx else 0f,
    labelGap = style.labelGapPx,
    outerPadding = style.outerPaddingPx,
  )
}

/**
 * Horizontal lines follow only the left axis ticks, so right axis ticks get no grid lines.
 * Vertical lines sit at each category position.
 */
internal fun DrawScope.drawCartesianGrid(
  geometry: CartesianGeometry,
  style: CartesianAxisStyle,
) {
  val plot = geometry.plot
  val grid = style.grid
  if (grid.widthPx <= 0f) return
  if (grid.horizontalVisible) {
    geometry.leftYRange.ticks.forEach { tick ->
      val y = geometry.valueY(tick)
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
    geometry.xLabels.indices.forEach { index ->
      val x = geometry.categoryX(index)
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

/**
 * Both y axes are painted first, then the x axis, then the titles. The left axis is always
 * attempted, and drawYAxis itself skips it when it is hidden.
 */
internal fun DrawScope.drawCartesianAxes(
  geometry: CartesianGeometry,
  style: CartesianAxisStyle,
) {
  drawYAxis(
    geometry = geometry,
    axis = CartesianAxisSide.Left,
    tick = style.leftTick,
    unit = style.leftUnit,
    labelGap = style.labelGapPx,
  )
  if (geometry.hasRightAxis) {
    drawYAxis(
      geometry = geometry,
      axis = CartesianAxisSide.Right,
      tick = style.rightTick,
      unit = style.rightUnit,
      labelGap = style.labelGapPx,
    )
  }
  drawXAxis(geometry, style)
  drawAxisTitles(geometry, style)
}

/**
 * Ticks point outward from the plot: leftward with direction -1 and right alignment on the left,
 * rightward with direction +1 and left alignment on the right. Labels sit one tick length plus the
 * gap beyond the axis line and are centred vertically on the tick.
 */
private fun DrawScope.drawYAxis(
  geometry: CartesianGeometry,
  axis: CartesianAxisSide,
  tick: CartesianTickStyle,
  unit: String,
  labelGap: Float,
) {
  if (!tick.visible) return
  val plot = geometry.plot
  val isRight = axis == CartesianAxisSide.Right
  val x = if (isRight) plot.right else plot.left
  val direction = if (isRight) 1f else -1f
  val paint = createTextPaint(
    sizePx = tick.textSizePx,
    color = tick.textColor,
    align = if (isRight) Paint.Align.LEFT else Paint.Align.RIGHT,
  )
  geometry.rangeFor(axis).ticks.forEach { value ->
    val y = geometry.valueY(value, axis)
    // A zero tick width suppresses only the mark, and the label is still drawn.
    if (tick.tickWidthPx > 0f) {
      drawLine(
        color = tick.tickColor,
        start = Offset(x, y),
        end = Offset(x + direction * tick.tickLengthPx, y),
        strokeWidth = tick.tickWidthPx,
      )
    }
    drawContext.canvas.nativeCanvas.drawText(
      formatCartesianValue(value, unit),
      x + direction * (tick.tickLengthPx + labelGap),
      paint.centeredBaseline(y),
      paint,
    )
  }
}

/**
 * Spacing is based on the widest shortened label plus a gap on each side, but is never less than
 * four text sizes. For example, with a plot width of 300, a widest label of 40 and a gap of 6, the
 * spacing is 52, so 5 labels fit. With 23 labels the interval is 5, which draws indices 0, 5, 10,
 * 15 and 20.
 */
private fun DrawScope.drawXAxis(
  geometry: CartesianGeometry,
  style: CartesianAxisStyle,
) {
  val tick = style.xTick
  if (!tick.visible) return
  val labels = geometry.xLabels
  if (labels.isEmpty()) return
  val plot = geometry.plot
  val paint = createTextPaint(tick.textSizePx, tick.textColor)
  val maxLabelWidth = labels.maxOfOrNull { paint.measureText(it.shortenCategoryLabel()) } ?: 0f
  val minSpacing = max(maxLabelWidth + style.labelGapPx * 2f, tick.textSizePx * 4f)
    .coerceAtLeast(1f)
  // At least one label is kept even when the plot is narrower than one spacing.
  val maxLabels = ((plot.width / minSpacing).toInt()).coerceAtLeast(1)
  // Only every n-th label is drawn so that labels do not overlap.
  val interval = ceil(labels.size.toDouble() / maxLabels.toDouble()).toInt().coerceAtLeast(1)
  labels.forEachIndexed { index, label ->
    if (index % interval != 0) return@forEachIndexed
    val x = geometry.categoryX(index)
    if (tick.tickWidthPx > 0f) {
      drawLine(
        color = tick.tickColor,
        start = Offset(x, plot.bottom),
        end = Offset(x, plot.bottom + tick.tickLengthPx),
        strokeWidth = tick.tickWidthPx,
      )
    }
    // Centring at half a text height places the label's top edge at the tick end plus the label
    // gap.
    drawContext.canvas.nativeCanvas.drawText(
      label.shortenCategoryLabel(),
      x,
      paint.centeredBaseline(plot.bottom + tick.tickLengthPx + style.labelGapPx + paint.textHeight() / 2f),
      paint,
    )
  }
}

/**
 * The x title's descent sits on the outer padding at the canvas bottom, centred on the plot. The
 * left title is rotated -90 degrees around its own anchor, so it reads bottom to top, centred on
 * the plot's vertical middle and starting at the outer padding.
 */
private fun DrawScope.drawAxisTitles(
  geometry: CartesianGeometry,
  style: CartesianAxisStyle,
) {
  val paint = createTextPaint(style.titleTextSizePx, style.titleColor)
  val canvas = drawContext.canvas.nativeCanvas
  if (style.xTitle.isNotBlank()) {
    val y = size.height - style.outerPaddingPx - paint.fontMetrics.descent
    canvas.drawText(style.xTitle, geometry.plot.center.x, y, paint)
  }
  val leftTitle = style.leftTitle
  if (!leftTitle.isNullOrBlank()) {
    val x = style.outerPaddingPx + paint.textHeight() / 2f
    val y = geometry.plot.center.y
    // The try/finally pairs restore with save, so the rotation never affects later drawing even if
    // drawText throws.
    canvas.save()
    try {
      canvas.rotate(-90f, x, y)
      canvas.drawText(leftTitle, x, paint.centeredBaseline(y), paint)
    } finally {
      canvas.restore()
    }
  }
}

/**
 * Labels longer than 12 characters become 11 characters plus an ellipsis, so "Northwestern region"
 * shows as "Northwester…".
 */
private fun String.shortenCategoryLabel(): String {
  return if (length > 12) take(11) + "…" else this
}
