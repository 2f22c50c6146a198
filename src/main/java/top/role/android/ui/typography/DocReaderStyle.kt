/*
 * Holds the fixed text styles, sizes, spacings and alpha values for laying out a rendered document
 * page. This covers page padding, the title and author header, body text and headings, quotes,
 * code blocks, lists, images, tables, charts, disclosures, dividers and breaks. Everything lives
 * in one stateless object, so callers read the values directly and nothing changes at runtime.
 * Some values are defined in terms of others, so editing a source value also moves every value
 * built from it. Two functions turn a heading level into a style and a top spacing.
 */
package top.role.android.ui.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object DocReaderStyle {
    val pageHorizontalPadding = 18.dp
    val pageTopPadding = 18.dp
    val pageBottomPadding = 56.dp

    val body = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal)
    /**
     * This is a unitless Float, unlike the sp line heights on the title styles, and body sets no
     * lineHeight of its own. If it is applied as a multiplier of the 20sp body size, it gives
     * 30sp.
     */
    const val bodyLineHeight = 1.5f
    val blockSpacing = 22.dp
    val paragraphTopSpacing = 0.dp

    val documentTitle = TextStyle(
        fontSize = 32.sp,
        lineHeight = 40.sp,
        fontWeight = FontWeight.Bold,
    )
    /**
     * copy keeps every field it does not override, so the compact title stays Bold.
     */
    val compactDocumentTitle = documentTitle.copy(fontSize = 28.sp, lineHeight = 36.sp)
    val documentDescription = TextStyle(
        fontSize = 17.sp,
        lineHeight = 26.sp,
        fontWeight = FontWeight.Normal,
    )
    val compactDocumentDescription = documentDescription.copy(fontSize = 15.sp, lineHeight = 23.sp)
    val documentDescriptionTopSpacing = 12.dp
    val documentMetaTopSpacing = 20.dp
    val documentHeaderBottomSpacing = 10.dp

    val authorAvatarSize = 40.dp
    val authorAvatarSpacing = 10.dp
    val authorNumberSpacing = 8.dp
    val authorSubtitleSpacing = 2.dp
    const val authorSubtitleMaxLines = 2

    val spaceTopSpacing = 10.dp
    val spaceHorizontalPadding = 10.dp
    val spaceVerticalPadding = 6.dp

    val heading1 = TextStyle(fontSize = 30.sp, fontWeight = FontWeight.Bold)
    val heading2 = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold)
    val heading3 = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
    val heading4 = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
    val heading5 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    val heading6 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    const val headingLineHeight = 1.25f
    val heading1TopSpacing = 18.dp
    val heading2TopSpacing = 16.dp
    val heading3TopSpacing = 14.dp
    val headingSmallTopSpacing = 12.dp

    /**
     * This is the same TextStyle instance as body. disclosureTitle is copied from it, so a change
     * to body reaches quotes and disclosure titles too.
     */
    val quote = body
    val quotePaddingHorizontal = 14.dp
    val quotePaddingVertical = 12.dp
    val quoteCornerRadius = 12.dp
    val quoteIndicatorWidth = 4.dp
    /**
     * The indicator is only 4dp wide, so this radius is far above half its width and rounds the
     * corners fully.
     */
    val quoteIndicatorCornerRadius = 999.dp
    val quoteContentSpacing = 12.dp
    const val quoteIndicatorAlpha = 0.45f

    val caption = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal)
    const val captionLineHeight = 1.35f

    val code = TextStyle(
        fontSize = 16.sp,
        fontFamily = FontFamily.Monospace,
        fontWeight = FontWeight.Normal,
        lineHeight = 25.sp,
        letterSpacing = 0.sp,
    )
    /**
     * The Monospace family and zero letter spacing carry over from code. Only the size and line
     * height shrink.
     */
    val compactCode = code.copy(fontSize = 14.sp, lineHeight = 22.sp)
    const val codeLineNumberAlpha = 0.5f
    val codeCornerRadius = 12.dp
    val codeVerticalPadding = 12.dp
    val codeHorizontalPadding = 14.dp
    val codeLanguageSpacing = 8.dp
    val codeContentStartPadding = 10.dp
    val codeLineNumberMinWidth = 34.dp
    val codeLineNumberExtraWidth = 12.dp
    val codeLineNumberSpacing = 12.dp
    val codeWithoutLineNumberSpacing = 4.dp

    val listItemSpacing = 8.dp
    val listIndentWidth = 16.dp
    val listMarkerMinWidth = 30.dp
    val listMarkerSpacing = 4.dp
    /**
     * This is a count of nesting levels, not a size.
     */
    const val listMaxVisualIndent = 4

    val imageCornerRadius = 12.dp
    val imageCaptionSpacing = 8.dp
    val imageCaptionHorizontalPadding = 4.dp
    val imagePlaceholderMinHeight = 48.dp
    val imagePlaceholderFallbackHeight = 120.dp
    val imageLoadingIndicatorSize = 24.dp
    val imageLoadingIndicatorStrokeWidth = 2.dp

    val tableBorderWidth = 0.5.dp
    val tableCellHorizontalPadding = 8.dp
    val tableCellVerticalPadding = 8.dp
    val tableCellLineSpacing = 2.dp
    val tableListIndentWidth = 8.dp
    val tableListMarkerMinWidth = 18.dp
    val tableListMarkerSpacing = 4.dp
    /**
     * These table limits are plain Doubles rather than Dp, so a caller has to convert them before
     * using them as Compose sizes.
     */
    const val tableMinColumnWidth = 96.0
    const val tableDefaultColumnWidth = 110.0
    const val tableMinRowHeight = 36.0
    const val tableRespectOriginalRowHeight = true
    val tableFallbackViewportWidth = 320.dp
    const val tableBorderAlpha = 0.8f
    const val tableListMaxVisualIndent = 3

    /**
     * Only the default height is a Dp. The min and max heights below are Doubles.
     */
    val chartDefaultHeight = 300.dp
    const val chartMinHeight = 240.0
    const val chartMaxHeight = 480.0
    /**
     * This value and the next are aliases of the image caption values, so charts and images keep
     * matching caption layout.
     */
    val chartCaptionSpacing = imageCaptionSpacing
    val chartCaptionHorizontalPadding = imageCaptionHorizontalPadding

    val disclosureTitle = quote.copy(fontWeight = FontWeight.SemiBold)
    val disclosureCornerRadius = 12.dp
    val disclosureHeaderSpacing = 8.dp
    val disclosureHeaderHorizontalPadding = 12.dp
    val disclosureHeaderVerticalPadding = 12.dp
    val disclosureIndicatorSize = 20.dp
    val disclosureContentSpacing = 18.dp
    val disclosureContentHorizontalPadding = 14.dp
    val disclosureContentTopPadding = 0.dp
    val disclosureContentBottomPadding = 14.dp

    val dividerThickness = 1.dp
    /**
     * This is a Double, like the table and chart limits, and not a Dp.
     */
    const val dividerMaxSpacing = 48.0

    val inlineSoftBreakHeight = 4.dp
    val softBreakHeight = 12.dp

    /**
     * If this is applied to the 20sp body size, superscript and subscript text comes out at 15sp.
     */
    const val scriptFontScale = 0.75f
    const val inlineCodeLightBackgroundAlpha = 0.06f
    const val inlineCodeDarkBackgroundAlpha = 0.08f

    /**
     * Levels 1 to 5 map directly. Level 6 and any other value, such as 0, a negative number or 9,
     * fall through to heading6 at 18sp SemiBold.
     */
    fun heading(level: Int): TextStyle =
        when (level) {
            1 -> heading1
            2 -> heading2
            3 -> heading3
            4 -> heading4
            5 -> heading5
            else -> heading6
        }

    /**
     * Only levels 1 to 3 get their own spacing. Every other level, including out-of-range values
     * like 0 or 7, shares headingSmallTopSpacing of 12dp.
     */
    fun headingTopSpacing(level: Int): Dp =
        when (level) {
            1 -> heading1TopSpacing
            2 -> heading2TopSpacing
            3 -> heading3TopSpacing
            else -> headingSmallTopSpacing
        }
}
