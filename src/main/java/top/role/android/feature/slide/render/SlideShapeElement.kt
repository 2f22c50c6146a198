/*
 * Draws one slide shape element in Compose. The composable reads colors, stroke width, corner
 * radius, opacity and an optional label from the element, scaling sizes by the given factor. A
 * Canvas then draws the geometry picked by the normalized shape type, and any label text is
 * centered on top. The line helper draws horizontal lines and arrows, and the label resolver pulls
 * text out of the element's JSON label. An unknown or missing shape type is drawn as a plain
 * rectangle.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import kotlin.math.max
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import top.role.android.core.model.slide.MobileSlideElement

@Composable
fun SlideShapeElement(
  element: MobileSlideElement,
  scale: Double,
  modifier: Modifier = Modifier,
) {
  val density = LocalDensity.current
  val fillColor = parseSlideColor(element.fillColor) ?: Color.Transparent
  val strokeColor = parseSlideColor(element.strokeColor) ?: Color.Transparent
  // With no width set, the width is 0 and no outline is drawn; for example, a width of 2.0 at
  // scale 1.5 gives 3px, and a negative result is clamped to 0.
  val strokeWidthPx = (((element.strokeWidth ?: 0.0) * scale).toFloat()).coerceAtLeast(0f)
  // The default of 18 at scale 0.5 gives 9px; only "rounded-rect" uses this radius.
  val cornerRadiusPx = (((element.cornerRadius ?: 18.0) * scale).toFloat()).coerceAtLeast(0f)
  // Alpha is applied to the whole Box, so the shape and its label fade together.
  val opacity = (element.opacity ?: 1.0).coerceIn(0.0, 1.0).toFloat()
  val label = resolveShapeLabel(element)

  Box(
    modifier = modifier
      .fillMaxSize()
      .alpha(opacity),
    contentAlignment = Alignment.Center,
  ) {
    Canvas(modifier = Modifier.fillMaxSize()) {
      // Trimming and lowercasing lets " Ellipse " match "ellipse"; a null type goes to the
      // rectangle branch.
      when (element.shapeType?.trim()?.lowercase()) {
        "ellipse", "circle" -> {
          // The oval fills the full canvas bounds, so "circle" is only round when the box is
          // square. The fill is drawn before the stroke, so the stroke sits on top.
          drawOval(color = fillColor)
          // The stroke is skipped when its width is zero or its color is transparent, which
          // includes the case where no stroke color was resolved.
          if (strokeWidthPx > 0f && strokeColor != Color.Transparent) {
            drawOval(
              color = strokeColor,
              style = Stroke(width = strokeWidthPx),
            )
          }
        }
        "triangle" -> {
          val path = Path().apply {
            // The apex sits at top-center and the base runs along the bottom edge.
            moveTo(size.width / 2f, 0f)
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            close()
          }
          drawPath(path = path, color = fillColor, style = Fill)
          if (strokeWidthPx > 0f && strokeColor != Color.Transparent) {
            drawPath(
              path = path,
              color = strokeColor,
              style = Stroke(width = strokeWidthPx, join = StrokeJoin.Round),
            )
          }
        }
        "pill" -> {
          // A radius of half the height rounds the short ends fully when the box is wider than it
          // is tall.
          val radius = size.height / 2f
          drawRoundRect(color = fillColor, cornerRadius = CornerRadius(radius))
          if (strokeWidthPx > 0f && strokeColor != Color.Transparent) {
            drawRoundRect(
              color = strokeColor,
              cornerRadius = CornerRadius(radius),
              style = Stroke(width = strokeWidthPx),
            )
          }
        }
        "diamond" -> {
          val path = Path().apply {
            moveTo(size.width / 2f, 0f)
            lineTo(size.width, size.height / 2f)
            lineTo(size.width / 2f, size.height)
            lineTo(0f, size.height / 2f)
            close()
          }
          drawPath(path = path, color = fillColor, style = Fill)
          if (strokeWidthPx > 0f && strokeColor != Color.Transparent) {
            drawPath(
              path = path,
              color = strokeColor,
              style = Stroke(width = strokeWidthPx, join = StrokeJoin.Round),
            )
          }
        }
        "line", "arrow" -> {
          // Lines use only the stroke color and ignore the fill. The width is raised to at least
          // 1px, so a zero stroke width still draws a line.
          drawLineShape(
            color = strokeColor,
            strokeWidth = strokeWidthPx.coerceAtLeast(1f),
            arrowHeadEnd = element.arrowHeadEnd == true,
          )
        }
        "rounded-rect" -> {
          val radius = cornerRadiusPx
          drawRoundRect(color = fillColor, cornerRadius = CornerRadius(radius))
          if (strokeWidthPx > 0f && strokeColor != Color.Transparent) {
            drawRoundRect(
              color = strokeColor,
              cornerRadius = CornerRadius(radius),
              style = Stroke(width = strokeWidthPx),
            )
          }
        }
        else -> {
          drawRect(color = fillColor)
          if (strokeWidthPx > 0f && strokeColor != Color.Transparent) {
            drawRect(color = strokeColor, style = Stroke(width = strokeWidthPx))
          }
        }
      }
    }

    // A null or blank label adds no Text at all.
    if (!label.isNullOrBlank()) {
      Text(
        text = label,
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center,
        maxLines = 3,
        modifier = Modifier.padding(with(density) { (4.0 * scale).toFloat().toDp() }),
      )
    }
  }
}

/**
 * Draws a line across the full width at mid-height, then, if asked, two arms forming a head at the
 * right end.
 */
private fun DrawScope.drawLineShape(
  color: Color,
  strokeWidth: Float,
  arrowHeadEnd: Boolean,
) {
  val y = size.height / 2f
  drawLine(
    color = color,
    start = Offset(0f, y),
    end = Offset(size.width, y),
    strokeWidth = strokeWidth,
    cap = StrokeCap.Round,
  )
  if (!arrowHeadEnd) return

  // The head is at least 6px, or else three times the stroke; for example, a 4px stroke gives 12px
  // arms that reach 12px back and 6px up or down.
  val arrow = max(6f, strokeWidth * 3f)
  drawLine(
    color = color,
    start = Offset(size.width, y),
    end = Offset(size.width - arrow, y - arrow / 2f),
    strokeWidth = strokeWidth,
    cap = StrokeCap.Round,
  )
  drawLine(
    color = color,
    start = Offset(size.width, y),
    end = Offset(size.width - arrow, y + arrow / 2f),
    strokeWidth = strokeWidth,
    cap = StrokeCap.Round,
  )
}

/**
 * The label is a JSON element, and its "text" field is returned trimmed, or null when that text is
 * empty.
 */
private fun resolveShapeLabel(element: MobileSlideElement): String? {
  val label = element.label ?: return null
  // jsonObject and jsonPrimitive throw when the label or its text has a different JSON shape, so
  // any failure here becomes null.
  return runCatching {
    label.jsonObject["text"]?.jsonPrimitive?.content?.trim()?.takeIf { it.isNotEmpty() }
  }.getOrNull()
}
