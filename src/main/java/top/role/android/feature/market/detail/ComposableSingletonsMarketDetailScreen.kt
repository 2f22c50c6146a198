/*
 * Defines one shared composable lambda that renders a fixed retry label.
 */
package top.role.android.feature.market.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so this can be passed in as
 * that slot.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = { Text("重试") }
