package top.role.android.feature.survey.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the text button that goes back to the previous group.
internal val previousGroupButtonContent: @Composable RowScope.() -> Unit = {
    Text("上一组")
}

// Label of the button that moves on to the next group.
internal val nextGroupButtonContent: @Composable RowScope.() -> Unit = {
    Text("下一组")
}
