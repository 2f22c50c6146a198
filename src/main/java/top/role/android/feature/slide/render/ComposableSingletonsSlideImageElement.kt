/*
 * Supplies fixed state slots for Coil's subcomposing image loader: a slide image shows
 * SlideImagePlaceholder while loading and on error, and the loaded image itself on success.
 */
package top.role.android.feature.slide.render

import androidx.compose.runtime.Composable
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

/**
 * Shared loading, success and error slots for slide image elements.
 */
public object ComposableSingletonsSlideImageElementKt {
    /**
     * The loading slot passes false and the error slot passes true, so the placeholder can tell
     * the two states apart.
     */
    public val loadingContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        SlideImagePlaceholder(false)
    }

    /**
     * Draws the painter already held by the enclosing scope.
     */
    public val successContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit = {
        SubcomposeAsyncImageContent()
    }

    public val errorContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        SlideImagePlaceholder(true)
    }
}
