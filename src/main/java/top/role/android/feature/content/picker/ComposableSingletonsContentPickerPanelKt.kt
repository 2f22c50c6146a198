/*
 * Keeps two fixed Chinese text labels for the content picker panel in shared composable lambdas.
 * Each runs as RowScope content, such as a button's slot.
 */
@file:Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:property-naming")

package top.role.android.feature.content.picker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$ContentPickerPanelKt` {
    internal val `lambda$-19991682`: @Composable (RowScope.() -> Unit) = { Text(text = "移除") }

    internal val `lambda$-1758640218`: @Composable (RowScope.() -> Unit) = { Text(text = "重试") }
}
