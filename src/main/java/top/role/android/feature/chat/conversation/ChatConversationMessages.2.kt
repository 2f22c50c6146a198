/*
 * Provides the RowScope label for a button that loads earlier messages, styled with the theme's
 * small body typography.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val loadEarlierMessagesLambda: @Composable RowScope.() -> Unit = {
    Text("加载更早消息", style = MaterialTheme.typography.bodySmall)
}
