/*
 * Supplies the per-state slots for a SubcomposeAsyncImage. Loading and error both draw
 * SlideImagePlaceholder and differ only in its boolean argument. Success draws the loaded image.
 */
package top.role.android.feature.slide.render

import androidx.compose.runtime.Composable
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

/**
 * Loading, success and error content for slide images loaded with SubcomposeAsyncImage.
 */
internal object ComposableSingletons {
    val errorPlaceholder: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) = {
        SlideImagePlaceholder(true)
    }

    val loadingPlaceholder: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = {
        SlideImagePlaceholder(false)
    }

    /**
     * SubcomposeAsyncImageContent draws from the scope's painter, so it only works inside this
     * SubcomposeAsyncImageScope receiver.
     */
    val successImage: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit) = {
        SubcomposeAsyncImageContent()
    }
}
