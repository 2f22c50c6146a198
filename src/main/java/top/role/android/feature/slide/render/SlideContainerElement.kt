/*
 * Draws a container's children inside a full-size, clipped box, giving each child a
 * SlidePositionedElement wrapper whose content comes from SlideElementRenderer.
 */
package top.role.android.feature.slide.render

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import top.role.android.core.model.slide.MobileSlideElement
import top.role.android.core.model.slide.MobileSlideElementKind
import kotlin.comparisons.compareBy

/**
 * Container 递归渲染子元素。
 */
@Composable
fun SlideContainerElement(
    element: MobileSlideElement,
    scale: Double,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize().clipToBounds()) {
        // Null children draw nothing. Equal zIndex values are ordered by id, and children later in
        // the Box draw on top.
        for (child in element.children.orEmpty().sortedWith(compareBy({ it.zIndex }, { it.id }))) {
            // Only Text children set the intrinsic flag.
            val usesIntrinsic = child.type == MobileSlideElementKind.Text
            SlidePositionedElement(child, scale, usesIntrinsic) {
                SlideElementRenderer(child, scale)
            }
        }
    }
}
