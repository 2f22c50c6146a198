/*
 * Renders a slide deck's pages as one vertical scrolling list, with each page drawn full width by
 * SlidePageCanvas, or shows an empty-state message when there are no pages. The caller can pass
 * its own LazyListState to watch or restore the scroll position. It can also pass a header lambda
 * that adds extra list items above the pages, but only in portrait.
 */
package top.role.android.feature.slide.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.role.android.core.model.slide.MobileSlidePage
import top.role.android.core.model.slide.MobileSlideSummary
import top.role.android.feature.slide.render.SlidePageCanvas

/**
 * 演示页面的连续滚动视图。横屏时去掉内边距、缩小页间距，并且不显示 header。
 */
@Composable
fun SlideContinuousReader(
    slide: MobileSlideSummary,
    pages: List<MobileSlidePage>,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    landscape: Boolean = false,
    header: LazyListScope.() -> Unit = {},
) {
    // An empty page list shows a centred placeholder, and the early return means no LazyColumn is
    // built.
    if (pages.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "暂无演示页面",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding =
            PaddingValues(
                horizontal = if (landscape) 0.dp else 16.dp,
                vertical = if (landscape) 0.dp else 12.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(if (landscape) 4.dp else 12.dp),
    ) {
        // Header items come before the pages and take the first list indexes, so page 0 is list
        // index 0 only in landscape.
        if (!landscape) header()
        itemsIndexed(
            pages,
            key = { index, _ -> "slide-page:$index" },
        ) { _, page ->
            SlidePageCanvas(slide, page, Modifier.fillMaxWidth())
        }
    }
}
