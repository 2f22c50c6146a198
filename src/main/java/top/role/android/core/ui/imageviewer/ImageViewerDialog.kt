/*
 * Shows a remote image in a full-screen black dialog that supports pinch zoom, panning, double-tap
 * zoom and a close button. Zoom and pan live in two state holders that the image's graphics layer
 * reads. Both the transform handler and the double-tap handler write them. Both also pass offsets
 * through clampOffset, which bounds translation by the container size recorded at layout and lets
 * the image overshoot the bounds with damping.
 */
package top.role.android.core.ui.imageviewer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage

@Composable
fun ImageViewerDialog(
    imageUrl: String?,
    onDismiss: () -> Unit
) {
    // A null or blank URL renders nothing and never calls onDismiss.
    if (imageUrl.isNullOrBlank()) return

    // Keyed on the URL, so opening a different image starts again at scale 1 with no offset.
    val scale = remember(imageUrl) { mutableFloatStateOf(1f) }
    val offset = remember(imageUrl) { mutableStateOf(Offset.Zero) }
    // Not keyed, and zero until the first layout; while it is zero, clampOffset forces the offset
    // to zero.
    val containerSize = remember { mutableStateOf(IntSize.Zero) }

    // Rotation is ignored. Zoom is clamped to 1..5, so at scale 4 a zoomChange of 1.5 yields 5,
    // not 6. Dropping back to 1 also re-centres the image.
    val state = rememberTransformableState { zoomChange, panChange, _ ->
        val newScale = (scale.floatValue * zoomChange).coerceIn(1f, 5f)
        if (newScale <= 1f) {
            scale.floatValue = 1f
            offset.value = Offset.Zero
        } else {
            scale.floatValue = newScale
            val proposed = offset.value + panChange
            // The pan is added to the stored offset, then clamped against the bounds for the new
            // scale.
            offset.value = clampOffset(containerSize, proposed, newScale)
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // Back presses inside the dialog also go to onDismiss.
        BackHandler(onBack = onDismiss)

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onSizeChanged { containerSize.value = it },
            contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        scaleX = scale.floatValue
                        scaleY = scale.floatValue
                        translationX = offset.value.x
                        translationY = offset.value.y
                    }
                    .transformable(state = state)
                    .pointerInput(imageUrl, containerSize.value) {
                        // Double tap toggles between fit and a zoom centred on the tapped point
                        detectTapGestures(
                            onDoubleTap = { tapOffset ->
                                if (scale.floatValue > 1f) {
                                    scale.floatValue = 1f
                                    offset.value = Offset.Zero
                                } else {
                                    val center = Offset(
                                        x = containerSize.value.width / 2f,
                                        y = containerSize.value.height / 2f
                                    )
                                    val targetScale = 2.5f
                                    scale.floatValue = targetScale
                                    // The factor 1.5 equals targetScale minus 1, which keeps the
                                    // tapped point under the finger. In a 1000 px wide box, a tap
                                    // at x=800 gives (500-800)*1.5 = -450. That point scales to
                                    // 500+300*2.5 = 1250, and the offset moves it back to 800.
                                    val proposed = (center - tapOffset) * 1.5f
                                    offset.value = clampOffset(containerSize, proposed, targetScale)
                                }
                            }
                        )
                    },
                contentScale = ContentScale.Fit
            )

            // The dialog draws edge to edge, so the safe-drawing insets keep the button clear of
            // the system bars.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(top = 8.dp, end = 8.dp)
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "关闭",
                    tint = Color.White
                )
            }
        }
    }
}

private fun clampOffset(
    containerSize: MutableState<IntSize>,
    offset: Offset,
    scale: Float
): Offset {
    // There is nothing to pan at scale 1 or before the size is known.
    if (scale <= 1f || containerSize.value.width <= 0 || containerSize.value.height <= 0) {
        return Offset.Zero
    }

    // Scaled content overhangs the box by width*(scale-1), split evenly on each side; for width
    // 1000 at scale 2, maxX is 500.
    val maxX = (containerSize.value.width * (scale - 1f)) / 2f
    val maxY = (containerSize.value.height * (scale - 1f)) / 2f
    val x = applyResistance(offset.x, -maxX, maxX)
    val y = applyResistance(offset.y, -maxY, maxY)
    return Offset(x, y)
}

// Lets the value overshoot the bounds, damped to a fraction of the excess
private fun applyResistance(value: Float, min: Float, max: Float): Float {
    return when {
        // Only 35% of the excess is kept, so with max 500 a value of 600 becomes 535.
        value < min -> min + (value - min) * 0.35f
        value > max -> max + (value - max) * 0.35f
        else -> value
    }
}
