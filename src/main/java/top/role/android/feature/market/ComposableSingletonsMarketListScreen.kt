/*
 * Holds composable lambdas that the market list screen reuses as slot content: short text labels
 * for row slots and a centered progress spinner for a lazy list item. Each lambda is created once
 * in this singleton object, so every use shares the same instance instead of building a new
 * lambda.
 */
package top.role.android.feature.market

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * MarketListScreen에서 재사용하는 Composable 람다 모음
 */
 internal object ComposableSingletonsMarketListScreen {
  @JvmField
  val retryLabel: @Composable RowScope.() -> Unit = { Text("重试") }
  /**
   * Full width with 20 dp vertical padding gives the spinner a fixed-height band, centered
   * horizontally by the Box.
   */
  @JvmField
  val loadingItem: @Composable LazyItemScope.() -> Unit = {
      Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
          CircularProgressIndicator()
      }
  }
  /**
   * The RowScope receiver lets this lambda be passed wherever a row content slot is expected, as
   * Material 3 buttons take.
   */
  @JvmField
  val loadMoreLabel: @Composable RowScope.() -> Unit = { Text("加载更多") }
  /**
   * This shows the same label as retryLabel but is a separate instance.
   */
  @JvmField
  val lambda4: @Composable RowScope.() -> Unit = { Text("重试") }
 }
