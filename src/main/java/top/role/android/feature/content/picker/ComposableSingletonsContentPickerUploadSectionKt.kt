/*
 * Keeps three fixed Chinese text labels for the picker's upload section in shared composable
 * lambdas. Their RowScope receiver lets each fill a Row-scoped slot such as a button's content.
 */
@file:Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:property-naming")

package top.role.android.feature.content.picker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$ContentPickerUploadSectionKt` {
    internal val `lambda$-1581180145`: @Composable (RowScope.() -> Unit) = { Text(text = "上传 PDF") }

    internal val `lambda$1893272118`: @Composable (RowScope.() -> Unit) = { Text(text = "重试确认") }

    internal val `lambda$2042745311`: @Composable (RowScope.() -> Unit) = { Text(text = "放弃确认") }
}
