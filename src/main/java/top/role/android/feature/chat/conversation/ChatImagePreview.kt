/*
 * Resolves an image id and kind to a preview URL through the repository, then shows a spinner, the
 * image, or a failure label. The three state values are keyed on imageId and kind, and the effect
 * restarts on the same keys and resets them before each fetch, so a new id never shows the
 * previous URL.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

@Composable
fun ChatImagePreview(
    imageId: String,
    kind: String,
    repository: ChatImagePreviewRepository,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
) {
    var url by remember(imageId, kind) { mutableStateOf<String?>(null) }
    var loading by remember(imageId, kind) { mutableStateOf(true) }
    var failed by remember(imageId, kind) { mutableStateOf(false) }

    LaunchedEffect(imageId, kind) {
        loading = true
        failed = false
        url = null

        // Any exception from getPreviewUrl goes to onFailure, which shows the failure label
        // instead of crashing the composable.
        runCatching { repository.getPreviewUrl(imageId, kind) }
            .onSuccess { preview ->
                url = preview.url.takeUnless { it.isNullOrBlank() }
                // A null or blank URL, such as "  ", becomes null here and counts as a failure,
                // just like a thrown error.
                failed = url == null
                loading = false
            }
            .onFailure {
                url = null
                failed = true
                loading = false
            }
    }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Branches are checked in order, so the spinner shows while loading. Once loading ends,
        // exactly one of url or failed is set.
        when {
            loading -> CircularProgressIndicator()
            url != null -> AsyncImage(
                model = url,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
            failed -> Text(
                text = "图片加载失败",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
