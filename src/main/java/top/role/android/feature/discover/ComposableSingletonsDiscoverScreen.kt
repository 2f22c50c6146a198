package top.role.android.feature.discover

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Bottom spacing item for the discover list.
internal val discoverBottomSpacer: @Composable LazyItemScope.() -> Unit = {
  Spacer(Modifier.height(24.dp))
}
