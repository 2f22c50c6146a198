/*
 * Keeps two plain text labels as composable lambdas with a RowScope receiver, so they can be
 * passed where Row-scoped content is expected. Each is created once with a fixed key and tracking
 * off.
 */
package top.role.android.feature.day.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsSelectedDaySection {
  internal val startDayDiaryLabel =
      composableLambdaInstance(
          key = 1258509624,
          tracked = false,
          block = @Composable fun RowScope.() { Text("开始当天日记") },
      )

  internal val addRecordLabel =
      composableLambdaInstance(
          key = 2086559281,
          tracked = false,
          block = @Composable fun RowScope.() { Text("添加记录") },
      )
}
