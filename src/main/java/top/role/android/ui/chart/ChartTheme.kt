/*
 * Builds a chart color theme from the current Material color scheme and turns color strings into
 * colors against it. rememberMobileChartTheme derives surface, line and label colors from the
 * scheme and picks a series palette and a named token map by whether the background is dark. It
 * caches the result per scheme. seriesColor and resolveColor first look up a raw string as a
 * token, accepting var(--name) and color- prefixes. If that fails they parse it as a hex color,
 * and seriesColor finally falls back to the palette by index.
 */
package top.role.android.ui.chart

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

@Composable
fun rememberMobileChartTheme(): MobileChartTheme {
  val scheme = MaterialTheme.colorScheme
  // A background luminance below 0.5 counts as dark, and this flag selects both the series palette
  // and the token values.
  val dark = scheme.background.luminance() < 0.5f
  // Keyed on the scheme so that a theme switch rebuilds the theme, while ordinary recompositions
  // reuse the cached one.
  return remember(scheme, dark) {
    MobileChartTheme(
      background = scheme.background,
      panel = scheme.surfaceVariant,
      border = scheme.onSurface.copy(alpha = 0.12f),
      axis = scheme.onSurface.copy(alpha = 0.28f),
      grid = scheme.onSurface.copy(alpha = 0.12f),
      label = scheme.onSurface,
      secondaryLabel = scheme.onSurfaceVariant,
      series = defaultChartSeriesColors(scheme.primary, dark),
      tokens = chartColorTokens(dark),
    )
  }
}

/**
 * The first series always takes the scheme's primary color; the other six are fixed per light or
 * dark mode.
 */
private fun defaultChartSeriesColors(primary: Color, dark: Boolean): List<Color> =
  if (dark) {
    listOf(primary, Color(0xFFC084FC), Color(0xFF2DD4BF), Color(0xFFFB923C), Color(0xFF818CF8), Color(0xFF84CC16), Color(0xFFF472B6))
  } else {
    listOf(primary, Color(0xFF9333EA), Color(0xFF0D9488), Color(0xFFEA580C), Color(0xFF4F46E5), Color(0xFF65A30D), Color(0xFFDB2777))
  }

/**
 * Keys are the normalized names resolveColor looks up; chart-1 to chart-5 are identical in both
 * modes.
 */
private fun chartColorTokens(dark: Boolean): Map<String, Color> =
  buildMap {
    put("chart-1", Color(0xFF86EFAC))
    put("chart-2", Color(0xFF22C55E))
    put("chart-3", Color(0xFF16A34A))
    put("chart-4", Color(0xFF15803D))
    put("chart-5", Color(0xFF166534))
    put("chart-11", if (dark) Color(0xFFE88224) else Color(0xFFF58F2D))
    put("background", if (dark) Color(0xFF0A0A0A) else Color.White)
    put("foreground", if (dark) Color(0xFFFAFAFA) else Color(0xFF0A0A0A))
    put("card", if (dark) Color(0xFF171717) else Color.White)
    put("card-foreground", if (dark) Color(0xFFFAFAFA) else Color(0xFF0A0A0A))
    put("muted-foreground", if (dark) Color(0xFFA3A3A3) else Color(0xFF737373))
    put("border", if (dark) Color.White.copy(alpha = 0.10f) else Color(0xFFE5E5E5))
    put("primary", if (dark) Color(0xFF166534) else Color(0xFF15803D))
  }

// Falls back to the series palette (wrapping the index) and to gray when the palette is empty.
fun MobileChartTheme.seriesColor(index: Int, override: String? = null): Color =
  resolveColor(override)
    ?: series.getOrElse(index.mod(series.size.coerceAtLeast(1))) { Color.Gray }

fun MobileChartTheme.resolveColor(raw: String?): Color? {
  // Null, empty or blank input yields null, which lets seriesColor fall back to the palette.
  val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
  val token = normalizeChartColorToken(trimmed)
  // A token match wins over hex parsing, and hex parsing uses the trimmed original rather than the
  // normalized token.
  tokens[token]?.let { return it }
  return parseChartHexColor(trimmed)
}

private fun normalizeChartColorToken(raw: String): String {
  var value = raw.trim().lowercase()
  // Example: "var(--color-chart-2)" becomes "--color-chart-2" here, then "chart-2" after both
  // prefixes are removed.
  if (value.startsWith("var(") && value.endsWith(")")) value = value.substring(4, value.length - 1).trim()
  return value.removePrefix("--").removePrefix("color-")
}

// Accepts "#rgb" and "#rrggbb" forms; the result is always fully opaque.
private fun parseChartHexColor(raw: String): Color? {
  // The three-digit form doubles each digit, so "#abc" becomes "aabbcc".
  val value = raw.trim().removePrefix("#").let { short ->
    if (short.length == 3) short.map { "$it$it" }.joinToString("") else short
  }
  // Anything other than six hex digits is rejected, so an eight-digit value with alpha, such as
  // "#ffaa0080", returns null.
  if (value.length != 6 || value.any { it !in "0123456789abcdefABCDEF" }) return null
  // ORing in the top alpha byte forces full opacity.
  return value.toLongOrNull(16)?.let { Color(it or 0xff000000L) }
}
