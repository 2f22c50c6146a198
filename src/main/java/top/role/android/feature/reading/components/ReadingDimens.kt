/*
 * Fixed dp spacing and padding values for reading blocks, headings, quotes and list items.
 */
package top.role.android.feature.reading.components

import androidx.compose.ui.unit.dp

object ReadingDimens {
    val BlockSpacing = 14.dp
    val ParagraphTopSpacing = 0.dp
    /**
     * Heading top spacing shrinks by level: 18, 16, 14, then 12.
     */
    val Heading1TopSpacing = 18.dp
    val Heading2TopSpacing = 16.dp
    val Heading3TopSpacing = 14.dp
    val HeadingSmallTopSpacing = 12.dp
    val QuotePaddingHorizontal = 14.dp
    val QuotePaddingVertical = 12.dp
    val ListItemSpacing = 8.dp
}
