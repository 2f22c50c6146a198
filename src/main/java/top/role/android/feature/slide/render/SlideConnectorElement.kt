/*
 * Draws a connector as a straight line through the middle of its box. The line runs in one of four
 * directions, chosen from the signed width and height of the element's rect, and can have an
 * arrowhead at either end and a dashed or dotted stroke. The composable works out color, width,
 * direction and dash effect before the Canvas. The draw extension then builds one path, with the
 * arrowheads appended as open barbs, so they share the line's stroke, caps and dash pattern.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import top.role.android.core.model.slide.MobileSlideElement

/** Connector/line element rendering with arrowheads + dash styles. */
@Composable
fun SlideConnectorElement(
  element: MobileSlideElement,
  scale: Double,
  modifier: Modifier = Modifier,
) {
  val colorScheme = MaterialTheme.colorScheme
  // If the stored color does not parse, a semi-transparent onSurface color is used instead.
  val strokeColor = parseSlideColor(element.strokeColor)
    ?: colorScheme.onSurface.copy(alpha = 0.75f)
  // Width defaults to 2 slide units before scaling and never drops below 1px; for example, scale
  // 0.3 gives 0.6, which is raised to 1.
  val strokeWidthPx = max(1f, ((element.strokeWidth ?: 2.0) * scale).toFloat())
  val direction = resolveConnectorDirection(width = element.rect.w, height = element.rect.h)
  val dashEffect = resolveConnectorDashEffect(element.dashStyle, scale)
  Canvas(modifier = modifier.fillMaxSize()) {
    // A zero or negative canvas size draws nothing.
    if (size.width <= 0f || size.height <= 0f) return@Canvas
    drawSlideConnector(
      direction = direction,
      arrowHeadStart = element.arrowHeadStart == true,
      arrowHeadEnd = element.arrowHeadEnd == true,
      color = strokeColor,
      strokeWidth = strokeWidthPx,
      pathEffect = dashEffect,
    )
  }
}

/**
 * The larger absolute dimension picks the axis, and a tie goes horizontal; for example, w=-100,
 * h=40 gives RightToLeft, and a 0×0 rect gives LeftToRight.
 */
private fun resolveConnectorDirection(width: Double, height: Double): SlideConnectorDirection =
  if (abs(width) >= abs(height)) {
    if (width >= 0) SlideConnectorDirection.LeftToRight else SlideConnectorDirection.RightToLeft
  } else {
    if (height >= 0) SlideConnectorDirection.TopToBottom else SlideConnectorDirection.BottomToTop
  }

/**
 * Null or unrecognised styles give a solid line; the on and off lengths scale with the slide.
 */
private fun resolveConnectorDashEffect(dashStyle: String?, scale: Double): PathEffect? =
  when (dashStyle?.trim()?.lowercase()) {
    "dashed" -> PathEffect.dashPathEffect(
      floatArrayOf((6.0 * scale).toFloat(), (4.0 * scale).toFloat()),
      0f,
    )
    "dotted" -> PathEffect.dashPathEffect(
      floatArrayOf(max(1f, (1.0 * scale).toFloat()), (4.0 * scale).toFloat()),
      0f,
    )
    else -> null
  }

private fun DrawScope.drawSlideConnector(
  direction: SlideConnectorDirection,
  arrowHeadStart: Boolean,
  arrowHeadEnd: Boolean,
  color: Color,
  strokeWidth: Float,
  pathEffect: PathEffect?,
) {
  val (start, end) = when (direction) {
    SlideConnectorDirection.LeftToRight ->
      Offset(0f, size.height / 2f) to Offset(size.width, size.height / 2f)
    SlideConnectorDirection.RightToLeft ->
      Offset(size.width, size.height / 2f) to Offset(0f, size.height / 2f)
    SlideConnectorDirection.TopToBottom ->
      Offset(size.width / 2f, 0f) to Offset(size.width / 2f, size.height)
    SlideConnectorDirection.BottomToTop ->
      Offset(size.width / 2f, size.height) to Offset(size.width / 2f, 0f)
  }
  val path = Path().apply {
    moveTo(start.x, start.y)
    lineTo(end.x, end.y)
    // The start barbs use the end point as their reference, and the end barbs use the start, so
    // each arrowhead points outward.
    if (arrowHeadStart) appendConnectorArrowHead(this, start, end, strokeWidth)
    if (arrowHeadEnd) appendConnectorArrowHead(this, end, start, strokeWidth)
  }
  drawPath(
    path = path,
    color = color,
    style = Stroke(
      width = strokeWidth,
      cap = StrokeCap.Round,
      join = StrokeJoin.Round,
      pathEffect = pathEffect,
    ),
  )
}

private fun appendConnectorArrowHead(
  path: Path,
  tip: Offset,
  from: Offset,
  strokeWidth: Float,
) {
  // The angle points from the reference toward the tip; subtracting the rotated offsets from the
  // tip sends both barbs back along the line.
  val angle = atan2((tip.y - from.y).toDouble(), (tip.x - from.x).toDouble()).toFloat()
  // For example, a stroke of 3 gives a length of 12, while thin strokes keep a 7px minimum.
  val headLength = max(7f, strokeWidth * 4f)
  // Each barb sits π/7 (about 25.7°) off the line.
  val spread = Math.PI / 7
  val leftAngle = angle - spread
  val rightAngle = angle + spread
  val leftX = tip.x - cos(leftAngle).toFloat() * headLength
  val leftY = tip.y - sin(leftAngle).toFloat() * headLength
  val rightX = tip.x - cos(rightAngle).toFloat() * headLength
  val rightY = tip.y - sin(rightAngle).toFloat() * headLength
  // Starting each barb with moveTo keeps it an open subpath, so the barbs are not joined or closed
  // into a triangle.
  path.moveTo(tip.x, tip.y)
  path.lineTo(leftX, leftY)
  path.moveTo(tip.x, tip.y)
  path.lineTo(rightX, rightY)
}
