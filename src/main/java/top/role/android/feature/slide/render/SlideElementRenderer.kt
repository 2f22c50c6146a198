/*
 * Draws one slide element in Compose. It fills the space it is given, rotates that whole box by
 * the element's rotation, and hands the element and its scale to a composable chosen by the
 * element's kind. Kinds with no renderer show a translucent placeholder, labelled with the source
 * type when one is known.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.role.android.core.model.slide.MobileSlideElement
import top.role.android.core.model.slide.MobileSlideElementKind

@Composable
fun SlideElementRenderer(
    element: MobileSlideElement,
    scale: Double,
    modifier: Modifier = Modifier,
) {
    // The rotation is applied at draw time through graphicsLayer, around the box's centre by
    // default. Layout bounds stay unrotated, so neighbouring layout is not affected, but every
    // child renders turned.
    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer { rotationZ = element.rotation.toFloat() },
        contentAlignment = Alignment.TopStart,
    ) {
        when (element.type) {
            MobileSlideElementKind.Text -> SlideTextElement(element, scale)
            MobileSlideElementKind.Image -> SlideImageElement(element, scale)
            MobileSlideElementKind.Shape -> SlideShapeElement(element, scale)
            MobileSlideElementKind.Table -> SlideTableElement(element, scale)
            MobileSlideElementKind.Chart -> SlideChartElement(element, scale)
            // Group and Box kinds share one container renderer.
            MobileSlideElementKind.Group,
            MobileSlideElementKind.Box,
            -> SlideContainerElement(element, scale)
            // Connector is the only kind that is passed an explicit fillMaxSize modifier.
            MobileSlideElementKind.Connector -> SlideConnectorElement(element, scale, Modifier.fillMaxSize())
            // A type of "video" gives the label "UNSUPPORTED: video"; a null originalType gives
            // just "UNSUPPORTED".
            MobileSlideElementKind.Unsupported -> SlideElementPlaceholder(
                label = element.originalType?.let { "UNSUPPORTED: $it" } ?: "UNSUPPORTED",
            )
        }
    }
}

@Composable
private fun SlideElementPlaceholder(
    label: String,
    background: Color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .padding(2.dp),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long label on a single line inside small elements.
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
