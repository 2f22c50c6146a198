/*
 * Holds composable lambdas that capture no outside state; each is created once as a property of
 * this object and reused by every caller: a back-arrow icon, an empty slot and a retry label.
 */
package top.role.android.feature.market.order.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 订单详情页中不捕获外部状态的可组合内容。
 */
internal object ComposableSingletonsMarketOrderDetailScreenKt {
  // 顶部栏返回按钮图标
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "返回",
    )
  }

  /**
   * Draws nothing; fits any slot that needs a composable but should stay blank.
   */
  internal val emptyContent: @Composable () -> Unit = {}

  // 加载失败后重试按钮的文字
  internal val reloadLabel: @Composable RowScope.() -> Unit = {
    Text("重新加载")
  }
}
