/*
 * Builds text styles for reading content by copying Material 3 typography from the current theme
 * and overriding size, line height, weight or color; each function reads the theme, so it can only
 * run inside composition.
 */
package top.role.android.feature.reading.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun readingParagraphStyle() = MaterialTheme.typography.bodyLarge.copy(
    color = MaterialTheme.colorScheme.onSurface,
    fontSize = 17.sp,
    lineHeight = 30.sp,
)

@Composable
fun readingHeadingStyle(level: Int) = when (level) {
    1 -> MaterialTheme.typography.headlineMedium.copy(fontSize = 25.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp)
    2 -> MaterialTheme.typography.headlineSmall.copy(fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 31.sp)
    3 -> MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 29.sp)
    else -> MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp)
}

@Composable
fun readingCaptionStyle() = MaterialTheme.typography.bodySmall.copy(
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontSize = 13.sp,
    lineHeight = 21.sp,
)

@Composable
fun readingQuoteStyle() = MaterialTheme.typography.bodyMedium.copy(
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontSize = 16.sp,
    lineHeight = 28.sp,
)

/**
 * Uses the same values as the paragraph style, so list items match body text.
 */
@Composable
fun readingListStyle() = MaterialTheme.typography.bodyLarge.copy(
    color = MaterialTheme.colorScheme.onSurface,
    fontSize = 17.sp,
    lineHeight = 30.sp,
)
