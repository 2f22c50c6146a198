package top.role.android.feature.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Capture-free composable content shared by the account screen.
internal object ComposableSingletonsAccountScreenKt {
  // Top spacer of the account list.
  val listTopSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
  }

  // Content of the logout text button.
  val logoutButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.Logout, contentDescription = null)
    Spacer(modifier = Modifier.padding(horizontal = 4.dp))
    Text("退出登录", color = MaterialTheme.colorScheme.error)
  }

  // Content of the sign-in-again button.
  val reloginButtonContent: @Composable RowScope.() -> Unit = {
    Text("重新登录")
  }
}
