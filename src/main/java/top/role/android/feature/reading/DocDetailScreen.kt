/*
 * Renders a document reading screen from a DocDetailUiState: a spinner while loading, a centered
 * message on error or when no detail exists, and otherwise a scrolling list. The list holds a
 * header, then one view per render block, then optional caller-supplied engagement content.
 * Typography built from the reading preset is published through a composition local, so every
 * block view below reads the same sizes and spacing.
 */
package top.role.android.feature.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.feature.reading.components.MobileRenderBlockView
import top.role.android.feature.reading.components.ReadingHeader
import top.role.android.ui.typography.DocReaderStyle
import top.role.android.ui.typography.DocReadingTypography
import top.role.android.ui.typography.LocalDocReadingTypography

/**
 * The onSpaceClick callback is only forwarded to the header. When engagementContent is null, the
 * list has no trailing item.
 */
@Composable
fun DocDetailScreen(
    preset: DocReadingPreset,
    state: DocDetailUiState,
    onSpaceClick: (() -> Unit)? = null,
    engagementContent: (@Composable () -> Unit)? = null,
) {
    val detail = state.detail
    val errorMessage = state.errorMessage

    // Rebuilt only when the preset changes. Its blockSpacing also sets the gap between list items.
    val typography = remember(preset) { DocReadingTypography(preset) }

    // This is called before the branch, so it runs on every composition and the scroll position
    // survives trips through the loading or error states.
    val listState = rememberLazyListState()

    // Branch order sets priority: loading beats everything, and an error beats a present detail.
    // For example, isLoading false with errorMessage set and detail non-null shows the error.
    when {
        state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        errorMessage != null -> Box(
            Modifier
                .fillMaxSize()
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(errorMessage)
        }
        // Reached only when nothing is loading and there is no error, yet detail is still absent.
        detail == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("文档不存在或不可访问")
        }
        else -> {
            val doc = detail.doc
            val blocks = detail.renderDoc.blocks
            val charts = detail.charts
            // The document content scrolls (header + body blocks + engagement)
            // inside an IME-padded column.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The provider wraps the whole list, so headers and block views composed inside
                // items see this typography instead of the default.
                CompositionLocalProvider(LocalDocReadingTypography provides typography) {
                    // weight(1f) lets the list take all remaining height in the IME-padded column,
                    // so it scrolls rather than overflowing.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = DocReaderStyle.pageHorizontalPadding,
                            top = DocReaderStyle.pageTopPadding,
                            end = DocReaderStyle.pageHorizontalPadding,
                            bottom = DocReaderStyle.pageBottomPadding,
                        ),
                        verticalArrangement = Arrangement.spacedBy(typography.blockSpacing),
                    ) {
                        // Keys embed the document id, so opening another document yields fresh
                        // item identities.
                        item(key = "doc-header:${doc.id}") {
                            ReadingHeader(
                                doc = doc,
                                author = detail.author,
                                space = detail.space,
                                modifier = Modifier.padding(bottom = DocReaderStyle.documentHeaderBottomSpacing),
                                onSpaceClick = onSpaceClick,
                            )
                        }
                        // Block keys pair doc id and block id, as in "doc-block:7:a". Block ids
                        // must be unique within a document because LazyColumn requires distinct
                        // keys. Every block gets the same null content type, so any block slot can
                        // be reused for any block.
                        items(
                            count = blocks.size,
                            key = { idx -> "doc-block:${doc.id}:${blocks[idx].id}" },
                            contentType = { null },
                        ) { idx ->
                            val block = blocks[idx]
                            MobileRenderBlockView(block, Modifier.fillMaxWidth(), charts = charts)
                        }
                        // Appended last and only when the lambda is provided. The full-width
                        // column gives the caller's content the list's width.
                        engagementContent?.let { engagement ->
                            item(key = "doc-engagement:${doc.id}") {
                                Column(modifier = Modifier.fillMaxWidth()) {
                                    engagement()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
