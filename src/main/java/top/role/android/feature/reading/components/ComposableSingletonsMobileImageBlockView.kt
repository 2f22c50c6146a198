/*
 * Reusable Compose slot lambdas for a Coil SubcomposeAsyncImage, one per load state; each ignores
 * the state object it receives.
 */
package top.role.android.feature.reading.components

import androidx.compose.runtime.Composable
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

// Slot contents for SubcomposeAsyncImage in the image block view.
internal val imageLoadingContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    @Composable { ImageLoadingPlaceholder() }

/**
 * SubcomposeAsyncImageContent draws the painter held by the enclosing scope, so the success state
 * isn't needed.
 */
internal val imageSuccessContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit =
    @Composable { SubcomposeAsyncImageContent() }

/**
 * Any load failure shows the same placeholder; the error's cause is dropped.
 */
internal val imageErrorContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
    @Composable { ImageErrorPlaceholder() }
