/*
 * Renders a reading view's image blocks in Compose. Plain image blocks and figure blocks with an
 * optional caption both go through one private image composable. A figure block first derives an
 * aspect ratio, a crop flag and a horizontal alignment from its string fields, then passes them
 * down. The shared composable checks the ratio, shows a placeholder while loading or on failure,
 * and opens a viewer dialog when a loaded image is tapped. It keeps that dialog's visibility in
 * state keyed to the source.
 */
package top.role.android.feature.reading.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil3.compose.SubcomposeAsyncImage
import coil3.compose.SubcomposeAsyncImageContent
import top.role.android.core.model.content.MobileImageBlock
import top.role.android.core.model.content.MobileImageFigureBlock
import top.role.android.core.ui.imageviewer.ImageViewerDialog
import top.role.android.ui.typography.DocReaderStyle
import top.role.android.ui.typography.LocalDocReadingTypography

@Composable
internal fun MobileImageBlockView(
    block: MobileImageBlock,
    modifier: Modifier = Modifier
) {
    MobileReadingImage(
        src = block.src,
        alt = block.alt,
        ratio = block.ratio,
        modifier = modifier
    )
}

@Composable
fun MobileImageFigureBlockView(
    block: MobileImageFigureBlock,
    modifier: Modifier = Modifier
) {
    val typography = LocalDocReadingTypography.current
    val caption = block.caption
    val ratio = resolveFigureImageRatio(block = block)
    // Only the two fixed crop modes crop. Any other cropMode, including null, shows the whole
    // image with the ratio taken from the size or the image.
    val crop = block.cropMode == "16:9" || block.cropMode == "4:3"
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = resolveImageHorizontalAlignment(align = block.align)
    ) {
        MobileReadingImage(
            src = block.image.src,
            alt = block.image.alt,
            ratio = ratio,
            crop = crop,
            cropFocus = block.cropFocus
        )
        // A null caption or one with no inlines is skipped entirely, so it adds no caption padding
        // below the image.
        if (caption != null && caption.inlines.isNotEmpty()) {
            MobileInlineText(
                inlines = caption.inlines,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DocReaderStyle.imageCaptionHorizontalPadding,
                        top = DocReaderStyle.imageCaptionSpacing,
                        end = DocReaderStyle.imageCaptionHorizontalPadding
                    ),
                style = typography.caption,
                textAlign = resolveMobileTextAlign(align = caption.align),
                fontScale = typography.fontScale
            )
        }
    }
}

@Composable
private fun MobileReadingImage(
    src: String,
    alt: String?,
    ratio: Double?,
    modifier: Modifier = Modifier,
    crop: Boolean = false,
    cropFocus: String? = null
) {
    // Keyed on src, so a block that gets a new source starts with the viewer closed.
    var previewVisible by remember(src) { mutableStateOf(false) }
    // The ratio must be finite and positive both as a Double and after conversion to Float. For
    // example, 1e300 passes as a Double but becomes infinity as a Float, so it is dropped and the
    // image gets no fixed aspect ratio.
    val safeRatio = ratio?.takeIf { it.isFinite() && it > 0.0 }?.toFloat()?.takeIf { it.isFinite() && it > 0f }
    val imageModifier = modifier
        .fillMaxWidth()
        .then(if (safeRatio != null) Modifier.aspectRatio(safeRatio) else Modifier)
        .clip(RoundedCornerShape(DocReaderStyle.imageCornerRadius))
    // A blank source never reaches the loader. The error placeholder takes the same size and clip,
    // and the early return means no viewer can open.
    if (src.isBlank()) {
        ImageErrorPlaceholder(modifier = imageModifier)
        return
    }
    // With a known ratio the box already has a height, so the placeholders fill it. Without one
    // they get a fallback minimum height so they do not collapse to zero.
    SubcomposeAsyncImage(
        model = src,
        contentDescription = alt?.takeIf { it.isNotBlank() },
        modifier = imageModifier,
        loading = {
            ImageLoadingPlaceholder(
                modifier = if (safeRatio != null) Modifier.fillMaxSize() else Modifier.heightIn(min = DocReaderStyle.imagePlaceholderFallbackHeight)
            )
        },
        success = {
            SubcomposeAsyncImageContent(
                modifier = Modifier.clickable(
                    onClickLabel = "查看图片",
                    onClick = { previewVisible = true }
                )
            )
        },
        error = {
            ImageErrorPlaceholder(
                modifier = if (safeRatio != null) Modifier.fillMaxSize() else Modifier.heightIn(min = DocReaderStyle.imagePlaceholderFallbackHeight)
            )
        },
        alignment = if (crop) resolveImageCropAlignment(focus = cropFocus) else Alignment.Center,
        contentScale = when {
            // Cropping takes precedence. The image fills the fixed 16:9 or 4:3 box and the
            // overflow is trimmed around the focus alignment.
            crop -> ContentScale.Crop
            // With a ratio, the whole image is fitted inside the box. Without one, FillWidth
            // scales it to the width and its height follows from the image.
            safeRatio != null -> ContentScale.Fit
            else -> ContentScale.FillWidth
        }
    )
    // The dialog appears only after a tap on a successfully loaded image. Dismissing it clears the
    // flag.
    if (previewVisible) {
        ImageViewerDialog(
            imageUrl = src,
            onDismiss = { previewVisible = false }
        )
    }
}

/**
 * A fixed crop mode overrides the size, so "4:3" gives 1.333… whatever the size is. Otherwise a
 * size of 1200 by 800 gives 1.5. If either side is missing, non-finite or not positive, the
 * image's own ratio is used, which may be null.
 */
private fun resolveFigureImageRatio(block: MobileImageFigureBlock): Double? =
    when (block.cropMode) {
        "16:9" -> 16.0 / 9.0
        "4:3" -> 4.0 / 3.0
        else -> {
            val width = block.size?.width
            val height = block.size?.height
            if (
                width != null &&
                height != null &&
                width.isFinite() &&
                height.isFinite() &&
                width > 0 &&
                height > 0
            ) {
                width.toDouble() / height.toDouble()
            } else {
                block.image.ratio
            }
        }
    }

/**
 * Only "left" and "right" move the image. Every other value, including null, centers it, so the
 * "wide", "full" and "center" branch gives the same result as else.
 */
private fun resolveImageHorizontalAlignment(align: String?): Alignment.Horizontal = when (align) {
    "left" -> Alignment.Start
    "right" -> Alignment.End
    "wide", "full", "center" -> Alignment.CenterHorizontally
    else -> Alignment.CenterHorizontally
}

/**
 * Used only when cropping. "top" or "bottom" keeps that edge visible, and any other focus crops
 * evenly around the center.
 */
private fun resolveImageCropAlignment(focus: String?) = when (focus) {
    "top" -> Alignment.TopCenter
    "bottom" -> Alignment.BottomCenter
    else -> Alignment.Center
}

/**
 * Fills the width with at least the placeholder minimum height and centers a spinner on a low
 * surface color.
 */
@Composable
internal fun ImageLoadingPlaceholder(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = DocReaderStyle.imagePlaceholderMinHeight)
            .background(MaterialTheme.colorScheme.surfaceContainerLow),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(DocReaderStyle.imageLoadingIndicatorSize),
            strokeWidth = DocReaderStyle.imageLoadingIndicatorStrokeWidth
        )
    }
}

/**
 * Uses the same box as the loading placeholder, with text in place of the spinner, so swapping
 * between them keeps the layout steady.
 */
@Composable
internal fun ImageErrorPlaceholder(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = DocReaderStyle.imagePlaceholderMinHeight)
            .background(MaterialTheme.colorScheme.surfaceContainerLow),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "图片暂不可用",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
