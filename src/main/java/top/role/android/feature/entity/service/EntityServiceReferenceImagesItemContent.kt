/*
 * Renders one lazy-list cell: it picks the image at the given index and draws it with
 * ReferenceMediaTile at a fixed size, passing on the retry callback.
 */
package top.role.android.feature.entity.service

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Draws the reference image at [index] as a fixed-size tile. */
@Composable
internal fun LazyItemScope.EntityServiceReferenceImagesItemContent(
    items: List<EntityServiceReferenceMediaUi>,
    index: Int,
    onRetry: (EntityServiceReferenceMediaUi) -> Unit,
) {
    // index must be within items, or this lookup throws.
    val image = items[index]
    // Modifier.size(104.dp) sets both width and height to 104dp.
    ReferenceMediaTile(image, Modifier.size(104.dp)) { onRetry(image) }
}
