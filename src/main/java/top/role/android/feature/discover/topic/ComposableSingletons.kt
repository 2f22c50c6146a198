/*
 * Holds fixed composable bodies for lazy-list items: section headers drawn by TopicSectionHeader,
 * vertical spacers and two loading visuals. Each is a val created once with the object, so every
 * caller that passes one reuses the same lambda instance instead of building a new one.
 */
package top.role.android.feature.discover.topic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, stateless item lambdas for the topic list's lazy column.
internal object `ComposableSingletons$TopicListScreenKt` {
    val recommendedHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        TopicSectionHeader("\u63a8\u8350\u8bdd\u9898")
    }
    /**
     * The gap below a header is 12 dp, matching the spacer after the next header.
     */
    val spacerAfterRecommendedHeaderLambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(12.dp)) }
    val followingHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        TopicSectionHeader("\u6211\u5173\u6ce8\u7684\u8bdd\u9898")
    }
    val spacerAfterFollowingHeaderLambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(12.dp)) }
    val latestHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        TopicSectionHeader("\u6700\u65b0\u8bdd\u9898")
    }
    /**
     * At 16 dp, this gap is wider than the 12 dp header gaps.
     */
    val spacerBeforeLoadingLambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(16.dp)) }
    val loadingIndicatorLambda: @Composable LazyItemScope.() -> Unit = {
        TopicSectionLoading()
    }
    /**
     * The spinner is centred across the full width, and the vertical padding adds 18 dp above and
     * below it, 36 dp in all.
     */
    val loadingBoxLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 18.dp),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator() }
    }
}
