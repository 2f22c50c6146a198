/*
 * Stores a font size and ratio, and derives lineHeight from them: for example, 18 × 4/3 = 24.
 */
package top.role.android.ui.typography

data class BlockTypographyStyle(
    val fontSize: Double,
    val lineHeightRatio: Double
) {
    val lineHeight: Double
        get() = fontSize * lineHeightRatio
}
