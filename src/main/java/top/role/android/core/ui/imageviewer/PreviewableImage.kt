/*
 * Shows a remote image that opens ImageViewerDialog when tapped. A local flag drives the flow: a
 * click on AsyncImage sets it, the dialog is composed while it is true, and the dialog's dismiss
 * callback clears it.
 */
package top.role.android.core.ui.imageviewer

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

@Composable
fun PreviewableImage(
    imageUrl: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // A null, empty or whitespace-only URL renders nothing, not even a placeholder, because the
    // function returns before emitting any UI.
    val normalizedUrl = imageUrl?.takeIf { it.isNotBlank() } ?: return
    // The flag is keyed on the URL, so switching to a different image resets it to false and
    // closes any open preview.
    var isPreviewOpen by remember(normalizedUrl) { mutableStateOf(false) }

    AsyncImage(
        model = normalizedUrl,
        contentDescription = contentDescription,
        contentScale = contentScale,
        modifier = modifier.clickable { isPreviewOpen = true },
    )

    // Clearing the flag through onDismiss is the only path that removes the dialog from
    // composition.
    if (isPreviewOpen) {
        ImageViewerDialog(
            imageUrl = normalizedUrl,
            onDismiss = { isPreviewOpen = false },
        )
    }
}
