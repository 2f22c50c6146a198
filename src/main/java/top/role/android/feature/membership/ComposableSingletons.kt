package top.role.android.feature.membership

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Content of the reload button on the membership screen.
internal val reloadButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "重新加载")
}
