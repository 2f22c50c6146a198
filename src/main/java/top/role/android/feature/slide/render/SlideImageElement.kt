/*
 * Renders one slide image element inside a clipped, optionally bordered box, scaling its
 * slide-unit corner radius and border width by the given factor and treating the results as
 * pixels. A missing or blank source shows a neutral placeholder. Otherwise Coil loads the image
 * asynchronously, showing the same placeholder while loading and a broken-image variant on error.
 * The element's object-fit string picks the Compose content scale.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import coil3.compose.SubcomposeAsyncImage
import coil3.compose.SubcomposeAsyncImageContent
import top.role.android.core.model.slide.MobileSlideElement

/**
 * 图片元素渲染（含加载 / 错误态）。
 */
@Composable
internal fun SlideImageElement(
  element: MobileSlideElement,
  scale: Double,
  modifier: Modifier = Modifier,
) {
  val density = LocalDensity.current
  // Slide units times scale give pixels, which are then converted to dp; for example a radius of 8
  // at scale 0.5 is 4 px, or 2 dp at density 2.
  val borderRadius = with(density) {
    ((element.borderRadius ?: 0.0) * scale).toFloat().toDp()
  }
  val borderWidth = with(density) {
    ((element.borderWidth ?: 0.0) * scale).toFloat().toDp()
  }
  val shape = RoundedCornerShape(borderRadius)
  val borderColor = parseSlideColor(element.borderColor) ?: MaterialTheme.colorScheme.outlineVariant
  // A missing opacity means fully opaque, and values outside 0..1 are clamped, so 1.5 becomes 1.
  val opacity = (element.opacity ?: 1.0).coerceIn(0.0, 1.0).toFloat()
  val contentScale = resolveImageContentScale(element.objectFit)
  val src = element.src?.trim()?.takeIf { it.isNotEmpty() }

  Box(
    modifier = modifier
      .fillMaxSize()
      .clip(shape)
      .alpha(opacity)
      .then(
        if ((element.borderWidth ?: 0.0) > 0.0) {
          // The border is added only when the unscaled width is positive, so a null or zero width
          // draws no outline.
          Modifier.border(borderWidth, borderColor, shape)
        } else {
          Modifier
        },
      ),
    contentAlignment = Alignment.Center,
  ) {
    if (src == null) {
      SlideImagePlaceholder(isError = false)
    } else {
      SubcomposeAsyncImage(
        model = src,
        contentDescription = element.alt,
        modifier = Modifier.fillMaxSize(),
        loading = { SlideImagePlaceholder(isError = false) },
        success = { SubcomposeAsyncImageContent() },
        error = { SlideImagePlaceholder(isError = true) },
        contentScale = contentScale,
      )
    }
  }
}

/** 加载中 / 缺失 / 错误占位。 */
@Composable
internal fun SlideImagePlaceholder(isError: Boolean) {
  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.surfaceContainerHighest),
    contentAlignment = Alignment.Center,
  ) {
    Icon(
      imageVector = if (isError) Icons.Outlined.BrokenImage else Icons.Outlined.Image,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}

/** `object-fit` 映射到 Compose `ContentScale`。 */
private fun resolveImageContentScale(objectFit: String?): ContentScale {
  // Matching ignores case and surrounding spaces; "none" and "scale-down" both fit inside the box,
  // while null or any unknown value crops to fill.
  return when (objectFit?.trim()?.lowercase()) {
    "fill" -> ContentScale.FillBounds
    "contain" -> ContentScale.Fit
    "none", "scale-down" -> ContentScale.Fit
    else -> ContentScale.Crop
  }
}
