/*
 * Fixed composable lambdas for the content list: a centered loading spinner shown as a lazy list
 * item, and four text labels for refresh, continue-loading, load-more and retry actions. None
 * reads outside state, so each lambda is built once and shared.
 */
package top.role.android.feature.discover.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsContentListScreenKt {
    // Centered loading spinner filling part of the list viewport
    internal val loadingItem: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            modifier = Modifier.fillMaxWidth().fillParentMaxHeight(0.6f),
            contentAlignment = Alignment.Center,
        ) {
            // The box around this takes 60% of the list viewport's height through
            // fillParentMaxHeight, which LazyItemScope provides, and the 28dp spinner is centered
            // in that band.
            CircularProgressIndicator(modifier = Modifier.size(28.dp))
        }
    }

    /**
     * The RowScope receiver lets these labels fill row content slots, such as a Material 3
     * button's content.
     */
    internal val refreshLabel: @Composable (RowScope.() -> Unit) = {
        Text("重新刷新")
    }

    internal val continueLoadingLabel: @Composable (RowScope.() -> Unit) = {
        Text("继续加载更多")
    }

    /**
     * Only this label sets a style: labelLarge from the current MaterialTheme typography.
     */
    internal val loadMoreLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            "加载更多",
            style = MaterialTheme.typography.labelLarge,
        )
    }

    internal val tapToRetryLabel: @Composable (RowScope.() -> Unit) = {
        Text("点击重试")
    }
}
