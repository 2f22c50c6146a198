/*
 * Turns a reading preset into Compose text styles and spacing for a document reader. Each style
 * starts from a Material 3 typography slot, merges a DocReaderStyle override on top and then
 * forces a theme color. Body-like styles also pass through scaledStyle, so their font size and
 * line height grow with the preset. The style getters are composable because they read
 * MaterialTheme, so they must be read during composition.
 */
package top.role.android.ui.typography

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import top.role.android.core.preferences.DocReadingPreset

internal data class DocReadingTypography(
    val preset: DocReadingPreset,
) {
    /**
     * Multiplier applied by scaledStyle, so only styles routed through it change size between
     * Standard and Relaxed.
     */
    val fontScale: Float
        get() = when (preset) {
            DocReadingPreset.Compact -> 0.85f
            DocReadingPreset.Standard -> 1.0f
            DocReadingPreset.Relaxed -> 1.15f
        }

    val body: TextStyle
        @Composable
        get() = MaterialTheme.typography.bodyLarge
            .merge(scaledStyle(DocReaderStyle.body, bodyLineHeight))
            .copy(color = MaterialTheme.colorScheme.onSurface)

    val documentTitle: TextStyle
        @Composable
        get() {
            // This style is not scaled: only Compact swaps in a smaller variant, so Standard and
            // Relaxed render the title identically.
            val compactStyle = when (preset) {
                DocReadingPreset.Compact -> DocReaderStyle.compactDocumentTitle
                DocReadingPreset.Standard,
                DocReadingPreset.Relaxed,
                -> DocReaderStyle.documentTitle
            }
            // merge lets fields set in the DocReaderStyle override win over headlineMedium, and
            // copy then sets the color regardless of either.
            return MaterialTheme.typography.headlineMedium
                .merge(compactStyle)
                .copy(color = MaterialTheme.colorScheme.onBackground)
        }

    val documentDescription: TextStyle
        @Composable
        get() {
            // Same preset rule as the title, with no fontScale applied.
            val compactStyle = when (preset) {
                DocReadingPreset.Compact -> DocReaderStyle.compactDocumentDescription
                DocReadingPreset.Standard,
                DocReadingPreset.Relaxed,
                -> DocReaderStyle.documentDescription
            }
            return MaterialTheme.typography.bodyMedium
                .merge(compactStyle)
                .copy(color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

    @Composable
    fun heading(level: Int): TextStyle {
        // Levels 1 to 3 get distinct Material slots, and any other value, including 0 or
        // negatives, falls back to titleMedium, while DocReaderStyle.heading still receives the
        // raw level.
        val materialStyle = when (level) {
            1 -> MaterialTheme.typography.headlineMedium
            2 -> MaterialTheme.typography.headlineSmall
            3 -> MaterialTheme.typography.titleLarge
            else -> MaterialTheme.typography.titleMedium
        }
        return materialStyle
            .merge(scaledStyle(DocReaderStyle.heading(level), headingLineHeight))
            .copy(color = MaterialTheme.colorScheme.onSurface)
    }

    val code: TextStyle
        @Composable
        get() {
            // Code text follows the same unscaled rule, where only Compact differs.
            val compactStyle = when (preset) {
                DocReadingPreset.Compact -> DocReaderStyle.compactCode
                DocReadingPreset.Standard,
                DocReadingPreset.Relaxed,
                -> DocReaderStyle.code
            }
            return MaterialTheme.typography.bodyMedium
                .merge(compactStyle)
                .copy(color = MaterialTheme.colorScheme.onSurface)
        }

    val caption: TextStyle
        @Composable
        get() = MaterialTheme.typography.bodySmall
            .merge(scaledStyle(DocReaderStyle.caption, captionLineHeight))
            .copy(color = MaterialTheme.colorScheme.onSurfaceVariant)

    val quote: TextStyle
        @Composable
        get() = MaterialTheme.typography.bodyMedium
            .merge(scaledStyle(DocReaderStyle.quote, bodyLineHeight))
            .copy(color = MaterialTheme.colorScheme.onSurfaceVariant)

    /**
     * Lists share the body style, so any change to body also changes list text.
     */
    val list: TextStyle
        @Composable
        get() = body

    val disclosureTitle: TextStyle
        @Composable
        get() = MaterialTheme.typography.bodyLarge
            .merge(scaledStyle(DocReaderStyle.disclosureTitle, bodyLineHeight))
            .copy(color = MaterialTheme.colorScheme.onSurface)

    /**
     * Relaxed keeps Standard's 1.5 multiplier, so its looser look comes only from the larger
     * fontScale feeding scaledStyle.
     */
    val bodyLineHeight: Float
        get() = when (preset) {
            DocReadingPreset.Compact -> 1.45f
            DocReadingPreset.Standard,
            DocReadingPreset.Relaxed,
            -> 1.5f
        }

    val captionLineHeight: Float
        get() = 1.35f

    /**
     * Fixed across presets, so headings grow with fontScale but keep this ratio.
     */
    val headingLineHeight: Float
        get() = 1.25f

    val blockSpacing: androidx.compose.ui.unit.Dp
        get() = when (preset) {
            // Compact tightens spacing by a fixed 4dp rather than by a ratio, so a 16dp base would
            // become 12dp.
            DocReadingPreset.Compact -> DocReaderStyle.blockSpacing - 4.dp
            DocReadingPreset.Standard,
            DocReadingPreset.Relaxed,
            -> DocReaderStyle.blockSpacing
        }

    val disclosureContentSpacing: androidx.compose.ui.unit.Dp
        get() = when (preset) {
            DocReadingPreset.Compact -> DocReaderStyle.disclosureContentSpacing - 4.dp
            DocReadingPreset.Standard,
            DocReadingPreset.Relaxed,
            -> DocReaderStyle.disclosureContentSpacing
        }

    // Scales the font size by the preset and derives the line height from the scaled size.
    private fun scaledStyle(
        style: TextStyle,
        lineHeightMultiplier: Float,
    ): TextStyle {
        // For example, a 16sp style under Relaxed becomes 16 × 1.15 = 18.4sp, and with
        // bodyLineHeight 1.5 the line height is 27.6sp, an absolute sp value rather than a
        // relative one.
        val fontSize = style.fontSize * fontScale
        return style.copy(
            fontSize = fontSize,
            lineHeight = fontSize * lineHeightMultiplier,
        )
    }

    companion object {
        /**
         * Shared Standard instance, used as the fallback when nothing has been provided to the
         * composition.
         */
        val Standard: DocReadingTypography = DocReadingTypography(DocReadingPreset.Standard)
    }
}
