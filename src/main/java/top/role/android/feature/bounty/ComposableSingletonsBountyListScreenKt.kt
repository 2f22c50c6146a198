package top.role.android.feature.bounty

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// List item: full-width row with a centered progress indicator.
internal val loadingIndicatorItem: @Composable LazyItemScope.() -> Unit = @Composable {
    // These are top-level vals created once, so every list or button using them shares the same
    // lambda instance.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // No progress value is given, so it spins indefinitely while the item is shown.
        CircularProgressIndicator()
    }
}

// Button content for loading the next page.
internal val loadMoreButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("加载更多")
}

// Button content for retrying after an error.
internal val retryButtonContent: @Composable RowScope.() -> Unit = @Composable {
    androidx.compose.material3.Text("重试")
}
