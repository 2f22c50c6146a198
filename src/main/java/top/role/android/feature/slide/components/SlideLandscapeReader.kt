/*
 * Shows a slide's pages full screen, with a translucent close button floating over the top-right
 * corner. It applies the two immersive effects, creates the list scroll state and passes it to
 * SlideContinuousReader. Both the system back gesture and the close button end in the same onExit
 * callback.
 */
package top.role.android.feature.slide.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.model.slide.MobileSlidePage
import top.role.android.core.model.slide.MobileSlideSummary
import top.role.android.ui.window.ImmersiveLandscapeEffect
import top.role.android.ui.window.ImmersiveReadingShellEffect

@Composable
fun SlideLandscapeReader(
    modifier: Modifier = Modifier,
    slide: MobileSlideSummary,
    pages: List<MobileSlidePage>,
    initialPageIndex: Int = 0,
    onExit: () -> Unit,
) {
    ImmersiveReadingShellEffect()
    ImmersiveLandscapeEffect()
    // Back is routed to onExit so leaving by gesture runs the same exit path as the close button.
    BackHandler { onExit() }
    // The clamp keeps the start index inside the list: with 5 pages a request for 9 starts at 4,
    // and an empty list (lastIndex -1) gives the range 0..0.
    val pagerState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialPageIndex.coerceIn(0, pages.lastIndex.coerceAtLeast(0)),
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        SlideContinuousReader(
            slide,
            pages,
            Modifier.fillMaxSize(),
            pagerState,
            true,
        )

        // The surface is drawn after the reader, so it sits on top of the pages.
        Surface(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(12.dp),
            shape = MaterialTheme.shapes.large,
            tonalElevation = 2.dp,
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.78f),
        ) {
            IconButton(onClick = onExit) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = "关闭全屏",
                )
            }
        }
    }
}
