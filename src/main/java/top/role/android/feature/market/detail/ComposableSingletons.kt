/*
 * Holds one shared composable lambda for the fixed label of a retry button row, so every caller
 * reuses the same instance.
 */
package top.role.android.feature.market.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    val retryButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "重试")
        }
}
