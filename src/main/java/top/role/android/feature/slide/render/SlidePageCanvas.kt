/*
 * Draws one slide page in Compose by scaling the slide's logical canvas coordinates to the pixel
 * width available. SlidePageCanvas picks the scale and canvas height, then hands them to
 * SlideCanvasLayout, which stacks a themed background under one SlidePositionedElement per page
 * element. Each positioned wrapper is measured at the full canvas size and places its content at
 * the element's scaled offset. Rect normalization and color parsing support this path.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import top.role.android.core.model.slide.MobileSlideElement
import top.role.android.core.model.slide.MobileSlideElementKind
import top.role.android.core.model.slide.MobileSlidePage
import top.role.android.core.model.slide.MobileSlideRect
import top.role.android.core.model.slide.MobileSlideSummary
import top.role.android.ui.theme.LocalTopRoleDarkTheme
import top.role.android.ui.typography.BlockTypography
import top.role.android.ui.typography.LocalSlideCanvasWidth

/** Normalizes a rect whose width or height may be negative. */
internal fun MobileSlideRect.resolve(): SlideResolvedRect {
    // Example: x = 100 and w = -40 give left = 60 and width = 40.
    val left = min(x, x + w)
    val top = min(y, y + h)
    return SlideResolvedRect(left, top, abs(w), abs(h))
}

/** Renders a slide page scaled to the available width, clipped to a rounded border. */
@Composable
fun SlidePageCanvas(
    slide: MobileSlideSummary,
    page: MobileSlidePage,
    modifier: Modifier = Modifier,
) {
    // A non-positive canvas size falls back to 1920x1080, so the scale and height below never
    // divide by zero or come out negative.
    val canvasW = slide.canvasW.takeIf { it > 0.0 } ?: BlockTypography.BASE_SLIDE_CANVAS_WIDTH
    val canvasH = slide.canvasH.takeIf { it > 0.0 } ?: 1080.0
    val darkTheme = LocalTopRoleDarkTheme.current
    val cornerShape = RoundedCornerShape(12.dp)
    val borderColor = if (darkTheme) {
        Color(0xFF454545)
    } else {
        MaterialTheme.colorScheme.outlineVariant
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .clip(cornerShape)
            .border(width = 1.dp, color = borderColor, shape = cornerShape),
    ) {
        val canvasWidthPx = constraints.maxWidth
        // A zero width would give a zero scale, so nothing is composed inside the border.
        if (canvasWidthPx <= 0) return@BoxWithConstraints
        // Example: 1080 px on a 1920-unit canvas gives scale 0.5625, so a 1080-unit height becomes
        // 607.5, rounded to 608 px.
        val scale = canvasWidthPx / canvasW
        val canvasHeightPx = (canvasH * scale).roundToInt().coerceAtLeast(1)

        // Descendants read the logical canvas width, not the pixel width, through this local.
        CompositionLocalProvider(LocalSlideCanvasWidth provides canvasW) {
            val canvasHeight = with(LocalDensity.current) { canvasHeightPx.toDp() }
            SlideCanvasLayout(
                widthPx = canvasWidthPx,
                heightPx = canvasHeightPx,
                modifier = Modifier
                    .fillMaxWidth()
                    .requiredSize(maxWidth, canvasHeight),
            ) {
                // The background is emitted first, so elements sit on top of it. Later elements
                // also stack above earlier ones unless zIndex reorders them.
                SlidePageBackground(page = page, modifier = Modifier.fillMaxSize())
                page.elements.forEach { element ->
                    SlidePositionedElement(
                        element = element,
                        scale = scale,
                        allowVerticalOverflow = element.type == MobileSlideElementKind.Text,
                    ) {
                        SlideElementRenderer(element = element, scale = scale)
                    }
                }
            }
        }
    }
}

@Composable
private fun SlideCanvasLayout(
    widthPx: Int,
    heightPx: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val measurePolicy = remember(widthPx, heightPx) {
        MeasurePolicy { measurables, _ ->
            val childConstraints = Constraints.fixed(widthPx.coerceAtLeast(1), heightPx.coerceAtLeast(1))
            val placeables = measurables.map { measurable -> measurable.measure(childConstraints) }
            layout(widthPx.coerceAtLeast(1), heightPx.coerceAtLeast(1)) {
                placeables.forEach { placeable -> placeable.place(0, 0) }
            }
        }
    }
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

@Composable
fun SlidePositionedElement(
    element: MobileSlideElement,
    scale: Double,
    allowVerticalOverflow: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Logical units are multiplied by scale. Example: a 192-unit-wide rect at scale 0.5 becomes 96
    // px.
    val logicalRect = element.rect.resolve()
    val leftPx = (logicalRect.left * scale).roundToInt()
    val topPx = (logicalRect.top * scale).roundToInt()
    val widthPx = (logicalRect.width * scale).roundToInt().coerceAtLeast(1)
    val heightPx = (logicalRect.height * scale).roundToInt().coerceAtLeast(1)
    // Both sizes are raised to at least 1, so an element that scales to under 1 px in either
    // dimension, such as a flat line, still gets a 1 px box and is drawn.

    Layout(
        content = content,
        modifier = Modifier.zIndex(element.zIndex.toFloat()),
        measurePolicy = remember(allowVerticalOverflow, widthPx, heightPx, leftPx, topPx) {
            MeasurePolicy { measurables, constraints ->
                val childConstraints = if (allowVerticalOverflow) {
                    Constraints(
                        minWidth = widthPx,
                        maxWidth = widthPx,
                        minHeight = heightPx,
                        maxHeight = Int.MAX_VALUE,
                    )
                } else {
                    Constraints.fixed(widthPx, heightPx)
                }
                val placeable = measurables.firstOrNull()?.measure(childConstraints)
                // The wrapper fills the whole canvas so that its zIndex orders it against sibling
                // elements while the content sits at the scaled offset.
                layout(constraints.maxWidth, constraints.maxHeight) {
                    placeable?.place(leftPx, topPx)
                }
            }
        },
    )
}

@Composable
private fun SlidePageBackground(page: MobileSlidePage, modifier: Modifier = Modifier) {
    val spec = page.background
    val darkTheme = LocalTopRoleDarkTheme.current
    val bgColor = if (darkTheme) Color(0xFF121212) else Color.White
    // The page's color is used only for the "color" kind and only if it parses. Any other case
    // falls back to the theme's default fill.
    val fillColor = if (spec.kind == "color") {
        parseSlideColor(spec.color) ?: bgColor
    } else {
        bgColor
    }
    Box(modifier = modifier.background(fillColor))
}

internal fun parseSlideColor(value: String?): Color? {
    if (value.isNullOrBlank()) return null
    val trimmed = value.trim()
    // Transparent is matched before platform parsing. The parse call throws on unrecognized
    // strings, and runCatching turns that into null.
    if (trimmed.equals("transparent", ignoreCase = true)) return Color.Transparent
    return runCatching { Color(android.graphics.Color.parseColor(trimmed)) }.getOrNull()
}
