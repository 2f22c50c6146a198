/*
 * Holds fixed composable lambdas as singleton values so the bounty list reuses the same instances
 * rather than building new ones on each recomposition. One is a lazy-list item showing a centered
 * spinner. The other three are text labels for row-content slots.
 */
package top.role.android.feature.bounty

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

// Static composable lambdas shared by the bounty list screen.
internal object `ComposableSingletons$BountyListScreenKt` {
    // Centered loading spinner filling most of the list height.
    internal val `lambda$-451219520`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillParentMaxHeight(0.6f),
            contentAlignment = Alignment.Center
        ) {
            // The spinner is fixed at 28dp, so it stays small inside the 0.6-height box.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp)
            )
        }
    }

    /**
     * "Retry" label. The RowScope receiver lets it fill row-content slots such as a Material3
     * Button's content.
     */
    internal val `lambda$-700519003`: @Composable RowScope.() -> Unit = {
        Text(text = "重试")
    }

    /**
     * "Load more" label, styled with labelLarge from the current MaterialTheme typography.
     */
    internal val `lambda$-121752858`: @Composable RowScope.() -> Unit = {
        Text(
            text = "加载更多",
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * "Tap to retry" label, kept separate from the plain retry text above.
     */
    internal val `lambda$1674772635`: @Composable RowScope.() -> Unit = {
        Text(text = "点击重试")
    }
}
