/*
 * Renders a list of styled inline runs as a single Compose Text. MobileInlineText picks a fallback
 * color and the dark-theme flag, then builds an AnnotatedString. Before that, it can move leading
 * punctuation onto the previous run. Each run is appended once and gets a SpanStyle from the
 * resolve helpers, plus optional URL and MENTION string annotations over the same character range.
 */
package top.role.android.feature.reading.components

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import top.role.android.core.model.content.MobileInline
import top.role.android.ui.theme.AppContentColors
import top.role.android.ui.theme.LocalTopRoleDarkTheme

/**
 * Anchored at the start, so it matches only a run's leading punctuation, full-width or ASCII, one
 * or more characters long.
 */
private val leadingPunctuationRegex = Regex("^[，。！？；：、,.!?;:]+")

@Composable
fun MobileInlineText(
    inlines: List<MobileInline>,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    textAlign: TextAlign = TextAlign.Left,
    softWrap: Boolean = true,
    fontScale: Float = 1f,
    normalizePunctuation: Boolean = true,
) {
    // The style's own color wins; only when it is Unspecified does the ambient content color
    // become the fallback for runs whose color does not resolve.
    val color = style.color.takeIf { it != Color.Unspecified } ?: LocalContentColor.current
    val isDark = LocalTopRoleDarkTheme.current
    Text(
        text = buildMobileAnnotatedString(
            inlines = inlines,
            defaultColor = color,
            isDark = isDark,
            fontScale = fontScale,
            normalizePunctuation = normalizePunctuation,
        ),
        modifier = modifier,
        style = style.copy(textAlign = textAlign),
        softWrap = softWrap,
    )
}

private fun buildMobileAnnotatedString(
    inlines: List<MobileInline>,
    defaultColor: Color,
    isDark: Boolean,
    fontScale: Float,
    normalizePunctuation: Boolean,
): AnnotatedString {
    val source = if (normalizePunctuation) normalizeLeadingPunctuation(inlines) else inlines
    return buildAnnotatedString {
        source.forEach { inline ->
            if (inline.text.isEmpty()) return@forEach
            // Offsets are taken before and after appending, so styles and annotations cover
            // exactly this run's characters in the combined string.
            val start = length
            append(inline.text)
            val end = length
            if (end <= start) return@forEach

            addStyle(buildInlineSpanStyle(inline, defaultColor, isDark, fontScale), start, end)
            // Blank or missing hrefs add no annotation, so the run's text stays plain text without
            // a URL.
            inline.link?.href
                ?.takeIf { it.isNotBlank() }
                ?.let { href -> addStringAnnotation("URL", href, start, end) }
            // The annotation value joins targetType and targetId with a colon, for example
            // "user:42", under the tag MENTION.
            inline.mention?.let { mention ->
                addStringAnnotation("MENTION", "${mention.targetType}:${mention.targetId}", start, end)
            }
        }
    }
}

private fun buildInlineSpanStyle(
    inline: MobileInline,
    defaultColor: Color,
    isDark: Boolean,
    fontScale: Float,
): SpanStyle {
    return SpanStyle(
        color = AppContentColors.resolve(inline.color, isDark) ?: defaultColor,
        fontSize = resolveInlineFontSize(inline.fontSize, inline.subscript == true, inline.superscript == true, fontScale),
        fontWeight = when (inline.bold) {
            true -> FontWeight.Bold
            false -> FontWeight.Normal
            null -> null
        },
        fontStyle = when (inline.italic) {
            true -> FontStyle.Italic
            false -> FontStyle.Normal
            null -> null
        },
        fontFamily = if (inline.code == true) FontFamily.Monospace else null,
        background = resolveInlineBackground(inline, isDark),
        textDecoration = resolveTextDecoration(inline.underline == true, inline.strikethrough == true),
        baselineShift = resolveBaselineShift(inline.subscript == true, inline.superscript == true),
    )
}

private fun resolveInlineBackground(inline: MobileInline, isDark: Boolean): Color {
    // An explicit bgColor that resolves always wins over the code tint; Unspecified means no
    // background is drawn.
    AppContentColors.resolve(inline.bgColor, isDark)?.let { return it }
    if (inline.code == true) {
        return if (isDark) {
            Color.White.copy(alpha = 0.08f)
        } else {
            Color.Black.copy(alpha = 0.06f)
        }
    }
    return Color.Unspecified
}

private fun resolveTextDecoration(underline: Boolean, strikethrough: Boolean): TextDecoration? =
    when {
        underline && strikethrough -> TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough))
        underline -> TextDecoration.Underline
        strikethrough -> TextDecoration.LineThrough
        else -> null
    }

private fun resolveBaselineShift(subscript: Boolean, superscript: Boolean): BaselineShift? =
    when {
        // When both flags are set, superscript takes precedence.
        superscript -> BaselineShift.Superscript
        subscript -> BaselineShift.Subscript
        else -> null
    }

private fun resolveInlineFontSize(
    fontSize: Double?,
    subscript: Boolean,
    superscript: Boolean,
    fontScale: Float,
): TextUnit {
    // With fontSize 16, fontScale 1.25 and superscript, the result is 16 × 1.25 × 0.75 = 15sp.
    val verticalAlignScale = if (subscript || superscript) 0.75f else 1f
    // Missing, NaN, infinite, zero or negative sizes are ignored. Then sub/superscript falls back
    // to 0.75em of the inherited size, without fontScale.
    if (fontSize != null && fontSize.isFinite() && fontSize > 0.0) {
        return (fontSize.toFloat() * fontScale * verticalAlignScale).sp
    }
    if (subscript || superscript) {
        return 0.75f.em
    }
    return TextUnit.Unspecified
}

// Moves punctuation that starts an inline onto the end of the previous inline.
private fun normalizeLeadingPunctuation(source: List<MobileInline>): List<MobileInline> {
    if (source.isEmpty()) return emptyList()

    val normalized = mutableListOf<MobileInline>()
    source.forEach { inline ->
        if (inline.text.isEmpty()) return@forEach
        // Punctuation moves only when an earlier kept run exists, so a first run keeps its leading
        // punctuation.
        val previous = normalized.lastOrNull()
        val punctuation = leadingPunctuationRegex.find(inline.text)
        if (previous != null && punctuation != null) {
            val moved = punctuation.value
            val remainder = inline.text.substring(moved.length)
            // The moved characters take on the previous run's style, link and mention. For
            // example, ["Hi", "!? ok"] becomes ["Hi!?", " ok"].
            normalized[normalized.lastIndex] = previous.copy(text = previous.text + moved)
            // A run made only of punctuation leaves an empty remainder and is dropped, so its own
            // styling is lost.
            if (remainder.isNotEmpty()) {
                normalized += inline.copy(text = remainder)
            }
            return@forEach
        }
        normalized += inline
    }
    return normalized
}
