/*
 * Renders a discover list of slides and docs in two paged sections. It shows a full-screen
 * spinner, a full-screen retry prompt, or the scrolling list, depending on a ContentListUiState.
 * ContentListScreen picks the mode and ContentListContent builds the LazyColumn.
 * contentSectionItems fills each section with its cards followed by status rows. Taps, paging and
 * retry go back up through callbacks, so the file holds no state. The extension properties at the
 * end merge each section's featured and latest sub-states into one error message, plus one overall
 * error flag.
 */
package top.role.android.feature.discover.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.role.android.core.model.content.MobileContentCard
import top.role.android.core.model.content.MobileContentType
import top.role.android.feature.discover.components.ContentCard

@Composable
fun ContentListScreen(
    state: ContentListUiState,
    onContentClick: (MobileContentCard) -> Unit,
    onLoadMore: (MobileContentType) -> Unit,
    onRetry: () -> Unit
) {
    // Only the merged slides and docs lists count here: once either list has a card, the list is
    // shown, even while other fetches run or have failed.
    val isEmpty = state.slides.isEmpty() && state.docs.isEmpty()
    when {
        // The full-screen spinner appears only while nothing is on screen, so a reload with cards
        // already present keeps the list visible.
        state.isLoading && isEmpty -> ContentListLoading()
        // Loading must have stopped, so a retry that sets isLoading shows the spinner instead of
        // this error. If nothing is loading, both lists are empty and there is no error, control
        // falls through to the list, where each section shows its own empty row.
        !state.isLoading && isEmpty && state.hasInitialError -> {
            ContentListError(onRetry = onRetry)
        }

        else -> {
            ContentListContent(
                state = state,
                onContentClick = onContentClick,
                onLoadMore = onLoadMore
            )
        }
    }
}

@Composable
private fun ContentListContent(
    state: ContentListUiState,
    onContentClick: (MobileContentCard) -> Unit,
    onLoadMore: (MobileContentType) -> Unit
) {
    // Both sections sit in one LazyColumn, so they scroll as a single list.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // These fixed keys must stay distinct from the "content-<type>-…" and "<type>:<id>" keys
        // that contentSectionItems adds, because a LazyColumn rejects duplicate keys.
        item(key = "content-slide-title") {
            ContentSectionHeader(title = "演示文稿")
        }

        contentSectionItems(
            contentType = MobileContentType.Slide,
            cards = state.slides,
            isLoading = state.isLoadingSlides,
            isLoadingMore = state.isLoadingMoreSlides,
            isDone = state.slidesDone,
            errorMessage = state.slideErrorMessage,
            emptyText = "暂无演示文稿",
            onContentClick = onContentClick,
            onLoadMore = onLoadMore
        )

        item(key = "content-doc-spacer") {
            Spacer(modifier = Modifier.height(18.dp))
        }

        item(key = "content-doc-title") {
            ContentSectionHeader(title = "文档")
        }

        contentSectionItems(
            contentType = MobileContentType.Doc,
            cards = state.docs,
            isLoading = state.isLoadingDocs,
            isLoadingMore = state.isLoadingMoreDocs,
            isDone = state.docsDone,
            errorMessage = state.docErrorMessage,
            emptyText = "暂无文档",
            onContentClick = onContentClick,
            onLoadMore = onLoadMore
        )

        item(key = "content-bottom-space") {
            Spacer(modifier = Modifier.height(48.dp))
        }
    }
}

/**
 * The cards come first, then the status rows. While cards is empty, exactly one of loading, error
 * or empty is added, tested in that order. Once there are cards, the footer may hold a
 * loading-more spinner, an inline error and a load-more button.
 */
private fun LazyListScope.contentSectionItems(
    contentType: MobileContentType,
    cards: List<MobileContentCard>,
    isLoading: Boolean,
    isLoadingMore: Boolean,
    isDone: Boolean,
    errorMessage: String?,
    emptyText: String,
    onContentClick: (MobileContentCard) -> Unit,
    onLoadMore: (MobileContentType) -> Unit
) {
    // Prefixing contentType.value lets a slide and a doc share an id. Ids must still be unique
    // within one list.
    items(
        count = cards.size,
        key = { index -> "${contentType.value}:${cards[index].id}" }
    ) { index ->
        val card = cards[index]
        ContentCard(card = card, onClick = { onContentClick(card) })
    }

    when {
        // The order decides which row wins: with no cards, isLoading true and an error message
        // set, the spinner shows and the error does not.
        isLoading && cards.isEmpty() -> {
            item(key = "content-${contentType.value}-loading") {
                ContentSectionLoading()
            }
        }

        errorMessage != null && cards.isEmpty() -> {
            item(key = "content-${contentType.value}-error") {
                ContentSectionError(message = errorMessage)
            }
        }

        cards.isEmpty() -> {
            item(key = "content-${contentType.value}-empty") {
                ContentSectionEmpty(message = emptyText)
            }
        }

        else -> {
            // This spinner and the load-more button below exclude each other on isLoadingMore. The
            // spinner therefore replaces the button while a page is being fetched.
            if (isLoadingMore) {
                item(key = "content-${contentType.value}-loading-more") {
                    ContentSectionLoading()
                }
            }

            // A paging failure shows its message under the cards already loaded, so they stay
            // visible. If isDone is false, the load-more button still appears beneath it as a way
            // to retry.
            if (errorMessage != null && cards.isNotEmpty()) {
                item(key = "content-${contentType.value}-error-more") {
                    Text(
                        text = errorMessage,
                        modifier = Modifier.padding(vertical = 12.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }

            // Example: isDone=false and isLoadingMore=false shows the button. Tapping it passes
            // this section's type to onLoadMore, and once the state reports isLoadingMore=true,
            // the spinner above takes its place.
            if (!isDone && !isLoadingMore) {
                item(key = "content-${contentType.value}-load-more") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "加载更多",
                            modifier = Modifier
                                .clickable { onLoadMore(contentType) }
                                .padding(horizontal = 24.dp, vertical = 10.dp),
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

/**
 * The top padding, together with the list's 10.dp spacing, sets the gap above each section title.
 */
@Composable
internal fun ContentSectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 2.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * A row-sized spinner for a single section, unlike the full-screen ContentListLoading.
 */
@Composable
internal fun ContentSectionLoading() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * A section-level error, used only when that section has no cards.
 */
@Composable
private fun ContentSectionError(message: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 18.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error
        )
    }
}

/**
 * Shows the section's emptyText when it is neither loading nor failed and has no cards.
 */
@Composable
private fun ContentSectionEmpty(message: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Shown only while loading with both lists empty.
 */
@Composable
private fun ContentListLoading() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Only the last line is clickable and calls onRetry. The two lines above it are fixed text, not
 * the error message from the state.
 */
@Composable
private fun ContentListError(onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "内容加载失败", style = MaterialTheme.typography.titleMedium)
        Text(
            text = "暂时无法加载内容",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = "点击重试",
            modifier = Modifier
                .padding(top = 16.dp)
                .clickable(onClick = onRetry),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary
        )
    }
}

/**
 * Any one of the four sub-states failing is enough. With no cards loaded, a failure in a single
 * feed brings up the full-screen error even if the other feeds succeeded.
 */
private val ContentListUiState.hasInitialError: Boolean
    get() = slideFeatured.errorMessage != null ||
            slideLatest.errorMessage != null ||
            docFeatured.errorMessage != null ||
            docLatest.errorMessage != null

/**
 * A featured error takes precedence over a latest error. For example, featured "A" and latest "B"
 * give "A", so a section shows only one message.
 */
private val ContentListUiState.slideErrorMessage: String?
    get() = slideFeatured.errorMessage ?: slideLatest.errorMessage

private val ContentListUiState.docErrorMessage: String?
    get() = docFeatured.errorMessage ?: docLatest.errorMessage
