/*
 * Supplies a font size and line-height ratio for a text block from a layout profile and a variant
 * name such as "h1". baseStyle picks the table for the profile and falls back to paragraph.
 * resolve then scales slide sizes by canvas width relative to 1920 and rounds them to whole
 * numbers of at least 8. Note and doc table cell sizes are returned unscaled.
 */
package top.role.android.ui.typography

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

object BlockTypography {
    /**
     * This is the width at which the slide scale is exactly 1.0. It is also the default width for
     * resolve and LocalSlideCanvasWidth.
     */
    const val BASE_SLIDE_CANVAS_WIDTH = 1920.0

    private val noteStyles = mapOf(
        "title" to BlockTypographyStyle(fontSize = 25.0, lineHeightRatio = 1.44),
        "h1" to BlockTypographyStyle(fontSize = 23.0, lineHeightRatio = 1.434782608695652),
        "h2" to BlockTypographyStyle(fontSize = 20.0, lineHeightRatio = 1.5),
        "h3" to BlockTypographyStyle(fontSize = 18.0, lineHeightRatio = 14.0 / 9.0),
        "paragraph" to BlockTypographyStyle(fontSize = 18.0, lineHeightRatio = 4.0 / 3.0),
        "small" to BlockTypographyStyle(fontSize = 12.0, lineHeightRatio = 19.0 / 12.0),
        "caption" to BlockTypographyStyle(fontSize = 11.0, lineHeightRatio = 18.0 / 11.0)
    )

    private val docTableCellStyles = mapOf(
        "title" to BlockTypographyStyle(fontSize = 15.0, lineHeightRatio = 22.0 / 15.0),
        "h1" to BlockTypographyStyle(fontSize = 15.0, lineHeightRatio = 22.0 / 15.0),
        "h2" to BlockTypographyStyle(fontSize = 14.0, lineHeightRatio = 21.0 / 14.0),
        "h3" to BlockTypographyStyle(fontSize = 14.0, lineHeightRatio = 21.0 / 14.0),
        "paragraph" to BlockTypographyStyle(fontSize = 13.0, lineHeightRatio = 20.0 / 13.0),
        "small" to BlockTypographyStyle(fontSize = 12.0, lineHeightRatio = 1.5),
        "caption" to BlockTypographyStyle(fontSize = 12.0, lineHeightRatio = 1.5)
    )

    /**
     * Sizes are given for a 1920-wide canvas, and resolve scales them to the actual width.
     */
    private val slideStyles = mapOf(
        "title" to BlockTypographyStyle(fontSize = 72.0, lineHeightRatio = 1.1),
        "h1" to BlockTypographyStyle(fontSize = 54.0, lineHeightRatio = 1.2),
        "h2" to BlockTypographyStyle(fontSize = 42.0, lineHeightRatio = 1.25),
        "h3" to BlockTypographyStyle(fontSize = 33.0, lineHeightRatio = 1.35),
        "paragraph" to BlockTypographyStyle(fontSize = 27.0, lineHeightRatio = 1.5),
        "small" to BlockTypographyStyle(fontSize = 21.0, lineHeightRatio = 1.4),
        "caption" to BlockTypographyStyle(fontSize = 18.0, lineHeightRatio = 1.4)
    )

    /**
     * Doc and SlideTableCell have no table. Passing either one makes this method throw
     * IllegalStateException, and resolve throws too because it calls this method first.
     */
    fun baseStyle(profile: BlockTypographyProfile, variant: String?): BlockTypographyStyle {
        val styles = when (profile) {
            BlockTypographyProfile.Note -> noteStyles
            BlockTypographyProfile.DocTableCell -> docTableCellStyles
            BlockTypographyProfile.Slide -> slideStyles
            BlockTypographyProfile.Doc,
            BlockTypographyProfile.SlideTableCell -> error("Typography profile not configured: $profile")
        }
        // Normalizing the variant means " H2 " matches "h2". A null or unknown variant falls back
        // to "paragraph", which every table contains, so getValue cannot fail.
        return styles[variant.normalizedVariant()] ?: styles.getValue("paragraph")
    }

    /**
     * For example, a width of 960 gives 0.5 and 3840 gives 2.0, while 6000 gives 3.125, which is
     * clamped to 2.5. Zero, negative, NaN or infinite widths fall back to 1920, giving a scale of
     * 1.0.
     */
    fun canvasTypoScale(canvasWidth: Double): Double =
        (canvasWidth.finiteOrBase() / BASE_SLIDE_CANVAS_WIDTH).coerceIn(0.5, 2.5)

    fun resolve(
        profile: BlockTypographyProfile,
        variant: String?,
        canvasWidth: Double = BASE_SLIDE_CANVAS_WIDTH
    ): BlockTypographyStyle {
        val style = baseStyle(profile, variant)
        return when (profile) {
            // For example, h1 at 54 on a 1280-wide canvas is 54 × 0.667 = 36.0. The ratio is kept,
            // so lineHeight scales along with fontSize.
            BlockTypographyProfile.Slide,
            BlockTypographyProfile.SlideTableCell ->
                style.copy(
                    fontSize = (style.fontSize * canvasTypoScale(canvasWidth))
                        .roundToInt()
                        .coerceAtLeast(8)
                        .toDouble()
                )
            BlockTypographyProfile.Note,
            BlockTypographyProfile.Doc,
            BlockTypographyProfile.DocTableCell -> style
        }
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the device locale.
     */
    private fun String?.normalizedVariant(): String? =
        this?.trim()?.lowercase(Locale.ROOT)

    /**
     * abs(it).isFinite() rejects NaN and both infinities, and it > 0.0 rejects zero and negative
     * widths.
     */
    private fun Double.finiteOrBase(): Double =
        takeIf { abs(it).isFinite() && it > 0.0 } ?: BASE_SLIDE_CANVAS_WIDTH
}
