/*
 * Estimates the page being read from a lazy list's scroll position, then picks a window of
 * neighbouring page indices around it.
 */
package top.role.android.feature.slide.components

import androidx.compose.foundation.lazy.LazyListState

internal fun LazyListState.estimateSlidePageIndex(pageCount: Int): Int {
    if (pageCount <= 0) return 0

    val layout = layoutInfo
    // Only items keyed "slide-page:N" with N in range count, and each is scored by its visible
    // pixels.
    val visiblePageScores = layout.visibleItemsInfo.mapNotNull { item ->
        val pageIndex = (item.key as? String)
            ?.takeIf { it.startsWith("slide-page:") }
            ?.substringAfter("slide-page:")
            ?.toIntOrNull()
            ?.takeIf { it in 0 until pageCount }
            ?: return@mapNotNull null
        // An item at offset -100 with size 400 in a 0..800 viewport scores 300.
        val start = maxOf(item.offset, layout.viewportStartOffset)
        val end = minOf(item.offset + item.size, layout.viewportEndOffset)
        pageIndex to (end - start).coerceAtLeast(0)
    }

    // On a tie, the first visible item wins, and with no page visible the result is 0.
    return visiblePageScores.maxByOrNull { it.second }?.first ?: 0
}

internal fun resolveSlideQuestionPages(
    estimatedPageIndex: Int,
    pageCount: Int,
    extension: Int = 2,
): List<Int> {
    if (pageCount <= 0) return emptyList()

    val safeIndex = estimatedPageIndex.coerceIn(0, pageCount - 1)
    // Estimated 1 of 10 pages with extension 2 gives 0..3.
    val start = (safeIndex - extension).coerceAtLeast(0)
    val end = (safeIndex + extension).coerceAtMost(pageCount - 1)
    return (start..end).toList()
}
