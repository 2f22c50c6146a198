/*
 * Holds two fixed Chinese text labels for the content picker dialog as shared composable lambdas.
 * Their RowScope receiver fits Row-scoped slots such as button content.
 */
@file:Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:property-naming")

package top.role.android.feature.content.picker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$ContentPickerDialogKt` {
    internal val `lambda$1984070884`: @Composable (RowScope.() -> Unit) = { Text(text = "取消") }

    internal val `lambda$1325933143`: @Composable (RowScope.() -> Unit) = { Text(text = "确定") }
}
