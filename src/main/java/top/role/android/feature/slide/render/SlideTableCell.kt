/*
 * Renders one slide table cell in Compose. The outer box picks a header or body background, a
 * scaled border and padding, and a vertical placement, then stacks the cell's text lines. Each
 * line becomes one Text built from styled spans. Font sizes come from each run's mark or from a
 * fallback for the line's variant, times a factor that turns the pixel-based scale into sp. A
 * line's alignment falls back to the cell's align, and its height falls back to 1.2 times its
 * largest run font size.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import kotlin.math.max
import top.role.android.core.model.slide.MobileSlideTableCell
import top.role.android.core.model.slide.MobileSlideTableHeader
import top.role.android.core.model.slide.MobileSlideTextContent
import top.role.android.core.model.slide.MobileSlideTextLine

@Composable
internal fun SlideTableCell(
  cell: MobileSlideTableCell,
  header: MobileSlideTableHeader?,
  scale: Double,
  modifier: Modifier = Modifier,
) {
  val anchorRow = cell.anchorRow.toInt()
  val anchorCol = cell.anchorCol.toInt()
  // Cells in the first row or column are highlighted when the table declares a header there.
  val isHeaderCell = (header?.top == true && anchorRow == 0) || (header?.left == true && anchorCol == 0)
  val contentAlignment = resolveCellAlignment(cell.verticalAlign)
  val density = LocalDensity.current
  // Padding is scale times 8 px, with a floor of 3 px so small renders still keep text off the
  // border; scale 0.25 gives 2 px, which is raised to 3 px before the px-to-dp conversion.
  val horizontalPadding = with(density) {
    max(3f, (8.0 * scale).toFloat()).toDp()
  }
  val verticalPadding = with(density) {
    max(2f, (5.0 * scale).toFloat()).toDp()
  }
  // The border follows the scale in px, with a floor of 0.5 px so it stays visible when scale is
  // below 0.5.
  val borderStroke = with(density) {
    max(0.5f, scale.toFloat()).toDp()
  }
  val background = if (isHeaderCell) {
    MaterialTheme.colorScheme.surfaceContainerHighest
  } else {
    MaterialTheme.colorScheme.background.copy(alpha = 0.98f)
  }
  val textAlign = cell.align
  Box(
    modifier = modifier
      .fillMaxSize()
      .background(background)
      .border(borderStroke, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f))
      .clipToBounds(),
    contentAlignment = contentAlignment,
  ) {
    // A cell without content still draws its background and border, just with no text.
    cell.content?.content?.let { content ->
      SlideTableCellText(
        content = content,
        fallbackAlign = textAlign,
        scale = scale,
        modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
      )
    }
  }
}

/**
 * A null or unknown value places content at the top, and matching ignores case and surrounding
 * spaces.
 */
private fun resolveCellAlignment(verticalAlign: String?): Alignment =
  when (verticalAlign?.trim()?.lowercase()) {
    "middle" -> Alignment.CenterStart
    "bottom" -> Alignment.BottomStart
    else -> Alignment.TopStart
  }

@Composable
private fun SlideTableCellText(
  content: MobileSlideTextContent,
  fallbackAlign: String?,
  scale: Double,
  modifier: Modifier = Modifier,
) {
  // Converts the pixel scale into a factor applied to sp sizes.
  val textScale = scale / LocalDensity.current.density / LocalDensity.current.fontScale
  Column(
    modifier = modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    content.lines.forEach { line ->
      SlideTableTextLine(
        line = line,
        fallbackAlign = fallbackAlign,
        textScale = textScale,
      )
    }
  }
}

@Composable
private fun SlideTableTextLine(
  line: MobileSlideTextLine,
  fallbackAlign: String?,
  textScale: Double,
) {
  // The line's own align wins, and the cell's align is used only when the line has none.
  val textAlign = resolveTableTextAlign(line.align ?: fallbackAlign)
  val baseFontSize = resolveTableFallbackFontSize(line.variant)
  val lineText = buildTableLineText(
    line = line,
    fallbackFontSize = baseFontSize,
    textScale = textScale,
  )
  val lineHeight = resolveTableLineHeight(
    line = line,
    fallbackFontSize = baseFontSize,
    textScale = textScale,
  )
  Text(
    text = lineText,
    modifier = Modifier.fillMaxWidth(),
    maxLines = 4,
    style = TextStyle(
      textAlign = textAlign,
      lineHeight = lineHeight,
    ),
  )
}

private fun buildTableLineText(
  line: MobileSlideTextLine,
  fallbackFontSize: Double,
  textScale: Double,
) = buildAnnotatedString {
  line.runs.forEach { run ->
    val mark = run.mark
    // Each run takes its own mark size when present, else the variant fallback, and both are
    // multiplied by textScale.
    val fontSize = (mark?.fontSize ?: fallbackFontSize) * textScale
    // A missing or unparsable color stays Unspecified, so the span inherits the default.
    val textColor = parseSlideColor(mark?.color) ?: Color.Unspecified
    val backgroundColor = parseSlideColor(mark?.bgColor) ?: Color.Unspecified
    val decoration = buildTableTextDecoration(
      underline = mark?.underline == true,
      strikethrough = mark?.strikethrough == true,
    )
    withStyle(
      SpanStyle(
        color = textColor,
        fontSize = fontSize.sp,
        fontWeight = if (mark?.bold == true) FontWeight.SemiBold else FontWeight.Normal,
        fontStyle = if (mark?.italic == true) FontStyle.Italic else FontStyle.Normal,
        fontFamily = if (mark?.code == true) FontFamily.Monospace else FontFamily.Default,
        background = backgroundColor,
        textDecoration = decoration,
      ),
    ) {
      append(run.text)
    }
  }
}

private fun buildTableTextDecoration(
  underline: Boolean,
  strikethrough: Boolean,
): TextDecoration? =
  when {
    // Both flags set are combined into one decoration so neither is lost.
    underline && strikethrough -> TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough))
    underline -> TextDecoration.Underline
    strikethrough -> TextDecoration.LineThrough
    else -> null
  }

/**
 * The value "right" maps to End, and null or unrecognised values map to Start.
 */
private fun resolveTableTextAlign(align: String?): TextAlign =
  when (align?.trim()?.lowercase()) {
    "center" -> TextAlign.Center
    "right" -> TextAlign.End
    else -> TextAlign.Start
  }

/**
 * These sizes are in slide units and are scaled later by textScale, and any other variant gets 14.
 */
private fun resolveTableFallbackFontSize(variant: String?): Double =
  when (variant?.trim()?.lowercase()) {
    "title" -> 28.0
    "h1" -> 24.0
    "h2" -> 21.0
    "h3" -> 18.0
    "caption" -> 11.0
    "small" -> 12.0
    else -> 14.0
  }

/**
 * An explicit line height is used only when it is positive. Otherwise, runs of 14 and 20 with
 * textScale 0.8 give 20 × 0.8 × 1.2 = 19.2 sp.
 */
private fun resolveTableLineHeight(
  line: MobileSlideTextLine,
  fallbackFontSize: Double,
  textScale: Double,
) = line.lineHeight?.takeIf { it > 0.0 }?.times(textScale)?.sp
  ?: (line.runs.mapNotNull { it.mark?.fontSize }.maxOrNull() ?: fallbackFontSize).times(textScale).times(1.2).sp
