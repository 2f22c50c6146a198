/*
 * Renders a slide text element as a top-aligned column with one Compose Text per line.
 * SlideTextElement computes a single text scale and a numbering index for each line. SlideTextLine
 * builds an annotated string from the line's list prefix and styled runs, then picks the line's
 * alignment and height. Pixel sizes from the slide model are multiplied by that scale before being
 * used as sp.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.math.max
import top.role.android.core.model.slide.MobileSlideElement
import top.role.android.core.model.slide.MobileSlideTextLine
import top.role.android.core.model.slide.MobileSlideTextRun

@Composable
fun SlideTextElement(element: MobileSlideElement, scale: Double, modifier: Modifier = Modifier) {
  // An element without content renders nothing at all, not even an empty column.
  val content = element.content ?: return
  
  // Slide sizes are given in pixels; divide out density and font scale so they end up as sp
  val density = LocalDensity.current
  // Example: scale 1.0, density 2.0 and fontScale 1.0 give 0.5, so a 32px run becomes 16sp.
  val textScale = scale / density.density / density.fontScale

  Column(
    modifier = modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The index passed on is the line's position after the last earlier non-numbered line, so
    // numbering restarts after any break. Example: for lines [bullet, numbered, numbered],
    // indexOfLast returns 0 at both numbered lines, giving 1-0-1=0 and 2-0-1=1.
    content.lines.forEachIndexed { lineIndex, line ->
      SlideTextLine(
        line = line,
        lineIndex = lineIndex - content.lines.subList(0, lineIndex).indexOfLast { it.list?.type != "numbered" } - 1,
        textScale = textScale
      )
    }
  }
}

@Composable
private fun SlideTextLine(line: MobileSlideTextLine, lineIndex: Int, textScale: Double) {
  Text(
    text = buildLineText(buildListPrefix(line, lineIndex), line.runs, textScale),
    modifier = Modifier.fillMaxWidth(),
    style = TextStyle(
      textAlign = resolveTextAlign(line.align),
      lineHeight = resolveLineHeight(line, textScale)
    )
  )
}

private fun buildLineText(
  prefix: String?,
  runs: List<MobileSlideTextRun>,
  textScale: Double
): AnnotatedString = buildAnnotatedString {
  // A null or empty prefix adds nothing, so unlisted lines start directly with their runs.
  if (!prefix.isNullOrEmpty()) {
    append(prefix)
  }

  runs.forEach { run ->
    val mark = run.mark
    // When a run is both underlined and struck through, the two decorations are merged into one
    // combined decoration.
    val decorations = buildList {
      if (mark?.underline == true) add(TextDecoration.Underline)
      if (mark?.strikethrough == true) add(TextDecoration.LineThrough)
    }

    val style =
      androidx.compose.ui.text.SpanStyle(
        color = parseSlideColor(mark?.color) ?: Color.Unspecified,
        fontSize = resolveFontSize(run, textScale),
        fontWeight = if (mark?.bold == true) FontWeight.Bold else null,
        fontStyle = if (mark?.italic == true) FontStyle.Italic else null,
        fontFamily = resolveFontFamily(run),
        background = parseSlideColor(mark?.bgColor) ?: Color.Unspecified,
        textDecoration = if (decorations.isEmpty()) null else TextDecoration.combine(decorations)
      )

    // Popping in finally keeps each run's style confined to its own text, so the next run starts
    // from the unstyled base.
    val styleIndex = pushStyle(style)
    try {
      append(run.text)
    } finally {
      pop(styleIndex)
    }
  }
}

private fun resolveFontSize(run: MobileSlideTextRun, textScale: Double): TextUnit {
  // A missing, zero or negative size returns Unspecified, so the run keeps the Text's default
  // size.
  val original = run.mark?.fontSize?.takeIf { it > 0 } ?: return TextUnit.Unspecified
  return (original * textScale).toFloat().sp
}

private fun resolveFontFamily(run: MobileSlideTextRun): FontFamily? =
  when {
    run.mark?.code == true -> FontFamily.Monospace
    else -> null
  }

private fun buildListPrefix(line: MobileSlideTextLine, lineIndex: Int): String? {
  val list = line.list ?: return null
  // Each indent level adds two spaces, and negative levels are clamped to zero. Example: indent 2
  // gives four spaces.
  val indentPrefix = "  ".repeat(max(0, list.indent?.toInt() ?: 0))
  // A numbered line shows start (default 1) plus its index. Example: start 3 on the second
  // numbered line gives "4. ". Unknown list types get no prefix.
  return when (list.type) {
    "bullet" -> "$indentPrefix• "
    "numbered" -> "$indentPrefix${(list.start?.toInt() ?: 1) + lineIndex}. "
    "checkbox" -> if (list.checked == true) "${indentPrefix}☑ " else "${indentPrefix}☐ "
    else -> null
  }
}

/**
 * Matching trims the value and ignores case. Null or unrecognised values fall back to Left.
 */
private fun resolveTextAlign(value: String?): TextAlign =
  when (value?.trim()?.lowercase()) {
    "center" -> TextAlign.Center
    "right" -> TextAlign.Right
    "justify" -> TextAlign.Justify
    else -> TextAlign.Left
  }

private fun resolveLineHeight(line: MobileSlideTextLine, textScale: Double): TextUnit {
  // A positive explicit line height wins over the height derived from font sizes.
  val explicitHeight = line.lineHeight?.takeIf { it > 0 }
  if (explicitHeight != null) {
    return (explicitHeight * textScale).toFloat().sp
  }

  // Without an explicit height, the height is 1.2 times the largest positive run size. Example:
  // 20px at textScale 0.5 gives 12sp.
  val largestFontSize = line.runs.mapNotNull { it.mark?.fontSize }.filter { it > 0 }.maxOrNull()
  return largestFontSize?.let { (it * textScale * 1.2).toFloat().sp } ?: TextUnit.Unspecified
}
