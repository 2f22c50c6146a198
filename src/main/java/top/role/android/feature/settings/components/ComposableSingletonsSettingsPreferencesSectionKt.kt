/*
 * Stores fixed composable lambdas that render Chinese text labels (cancel, week start, appearance)
 * as single reused values.
 */
package top.role.android.feature.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSettingsPreferencesSectionKt {
  /**
   * The RowScope receiver fits row-content slots such as Material 3 button content.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit = { ->
    Text(text = "取消")
  }

  internal val weekStartTitle: @Composable () -> Unit = { ->
    Text(text = "每周开始于")
  }

  internal val appearanceTitle: @Composable () -> Unit = { ->
    Text(text = "外观")
  }

  internal val lambda_234880130: @Composable RowScope.() -> Unit = { ->
    Text(text = "取消")
  }
}
