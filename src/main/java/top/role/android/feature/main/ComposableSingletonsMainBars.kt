/*
 * Holds ready-made composable lambdas, each drawing one Material icon with a fixed content
 * description that serves as its accessibility label. Because they are vals of a single object,
 * each lambda is created once when the object initialises, and every caller reuses that same
 * instance.
 */
package top.role.android.feature.main

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.LibraryBooks
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.AddComment
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$MainBarsKt` {
  /**
   * AutoMirrored icons flip horizontally in right-to-left layouts, so this back arrow points the
   * correct way in either direction.
   */
  internal val `lambda$_479844003`: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
  }

  internal val `lambda$741679270`: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.LibraryBooks, contentDescription = "记录库")
  }

  /**
   * Unlike its siblings, this lambda has a BoxScope receiver, so it only fits parameters that
   * expect BoxScope content.
   */
  internal val `lambda$_449106653`: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.TaskAlt, contentDescription = "认领")
  }

  internal val `lambda$_1555481122`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.AccountCircle, contentDescription = "我的")
  }

  internal val `lambda$_1386229537`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Group, contentDescription = "好友")
  }

  internal val `lambda$_1216977952`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.AddComment, contentDescription = "创建群聊")
  }

  internal val `lambda$_1047726367`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.PersonAdd, contentDescription = "添加好友")
  }

  internal val `lambda$_709223197`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Settings, contentDescription = "设置")
  }
}
